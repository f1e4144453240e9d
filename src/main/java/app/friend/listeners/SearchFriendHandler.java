/*
 * Handler for the search-friend screen that acts on three what values: 1 sends an email invite
 * built from a contact and a device ID, 6 reports a friend lookup, and 4369 refreshes the
 * matched-friend list when records exist. Other values are ignored. Lookup results are checked
 * against the account and the two friend managers in AppState before a result screen opens.
 */
package app.friend.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.contact.data.ContactDetails;
import app.group.session.FriendManager;
import app.telvivex.db.MatchedFriendDao;
import app.util.Logger;
import app.analytics.GaReporter;

import java.util.ArrayList;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.friends.SearchFriendActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.sentry.R;

public class SearchFriendHandler extends Handler {

    public final SearchFriendActivity activity;

    public SearchFriendHandler(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The test is inverted: what 1 runs the email branch at the bottom, and every other value
        // lands here.
        if (msg.what != 1) {
            if (msg.what == 6) {
                SearchFriendActivity.callDismissLoadingDialog(activity);
                Bundle bundle = msg.getData();
                // An error result only dismisses the loading dialog; no message is shown.
                if (bundle.getBoolean("error")) {
                    return;
                }
                Friend remoteFriend = (Friend) bundle.getSerializable("friend");
                FriendManager otherFriends = AppState.getInstance().getOtherFriends();
                FriendManager friends = AppState.getInstance().getFriends();
                // A null friend, or one already in the other-friends manager, falls through to
                // no-match dialog 1.
                if (remoteFriend != null && otherFriends.getFriend(remoteFriend.kID) == null) {
                    // Your own ID gives dialog 8 and an existing friend gives dialog 5; only a new
                    // ID opens SearchResultActivity.
                    if (AppState.getInstance().getAccount().kID == remoteFriend.kID) {
                        Logger.info("SearchFriendActivity", "the kexin user is yourself");
                        activity.showSearchDialog(8);
                    } else if (friends.getFriend(remoteFriend.kID) != null) {
                        Logger.info("SearchFriendActivity", "the kexin user is in your friendlist");
                        activity.showSearchDialog(5);
                    } else {
                        Logger.info("SearchFriendActivity", "the kexin user is found");
                        SearchFriendActivity.callDismissLoadingDialog(activity);
                        Intent intent = new Intent();
                        intent.putExtra("kID", remoteFriend.kID);
                        intent.putExtra("userID", remoteFriend.userId);
                        // SearchResultLocationReceiver checks this "from" value, and for it writes
                        // the downloaded address into the ID text view.
                        intent.putExtra("from", SearchFriendActivity.class.getSimpleName());
                        intent.setClass(activity, SearchResultActivity.class);
                        activity.startActivityForResult(intent, 0);
                        GaReporter.logEventIfNotNull(activity, "Friends", "通过id添加好友_查找好友请求返回成功", null, 0);
                    }
                } else {
                    Logger.info("SearchFriendActivity", "no matched kexin user");
                    activity.showSearchDialog(1);
                    GaReporter.logEventIfNotNull(activity, "Friends", "没有搜索到匹配的好友", null, 0);
                }
            } else if (msg.what == 4369 && MatchedFriendDao.hasRecord(AppState.getInstance().getUserId(), activity)) {
                ArrayList friends = SearchFriendActivity.callLoadMatchedItems(activity);
                SearchFriendActivity.getAdapter(activity).updateFriends(friends, SearchFriendActivity.getMatchedFriendCount(activity), SearchFriendActivity.getInviteFriendCount(activity));
                return;
            }
        } else {
            SearchFriendActivity.callDismissLoadingDialog(activity);
            Bundle bundle = msg.getData();
            String deviceID = bundle.getString("deviceID");
            // msg.obj must hold a ContactDetails; each email entry's number becomes one recipient,
            // so two entries give a two-element array and none gives an empty one.
            ContactDetails contactDetails = (ContactDetails) msg.obj;
            int toCount = contactDetails.emails.size();
            String[] toArray = new String[toCount];
            for (int i = 0; i < toCount; i++) {
                toArray[i] = contactDetails.emails.get(i).number;
            }
            String subject = activity.getResources().getString(R.string.invite_email_title);
            // The device ID fills the format placeholder in the invite text.
            String body = String.format(activity.getResources().getString(R.string.invite_email_content), deviceID);
            SearchFriendActivity.callSendEmail(activity, toArray, subject, body);
        }
    }
}

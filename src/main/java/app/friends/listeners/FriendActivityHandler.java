/*
 * Handler, bound to the Looper of the thread that constructs it, that turns message codes in
 * msg.what into work on FriendActivity: refreshing the friend view, dismissing the contacts
 * helper, showing timeout, upgrade and network dialogs, setting app-state flags and starting
 * automatic friend adds. Codes are compared in one if/else chain, so each message runs at most one
 * branch and unknown codes do nothing. Most branches go through FriendActivity's static accessors
 * and invoke helpers rather than touching views directly. Code 6 carries a user-search result in
 * its bundle and, after several exclusion checks, adds that user locally and sends an automatic
 * invite.
 */
package app.friends.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

import app.core.AppState;
import app.group.session.AutoInviteSender;
import app.group.session.FriendManager;
import app.lock.listeners.RemindCommentUtil;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.sentry.R;

public class FriendActivityHandler extends Handler {
    public final FriendActivity activity;

    public FriendActivityHandler(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        if (what == 767) {
            // The search header stays hidden only when both the contact list and the friend list
            // are empty; either one holding an entry is enough to show it.
            if (FriendActivity.getContactList(activity).size() == 0 && FriendActivity.getFriendList(activity).size() == 0) {
                return;
            }
            activity.showSearchHeader();
        } else if (what == 18) {
            // Once the activity is finishing, the FileUtils refresh is skipped.
            if (activity.isFinishing()) {
                return;
            }
            FileUtils.refresh(activity, true);
        } else if (what == -10) {
            FriendActivity.invokeRefreshFriendsView(activity);
        } else if (what == 16) {
            // A showing contacts helper is dismissed first; the timeout dialog then gets a single
            // OK button with a null listener.
            if (FriendActivity.getContactsHelper(activity) != null && FriendActivity.getContactsHelper(activity).isShowing()) {
                FriendActivity.getContactsHelper(activity).dismiss();
            }
            CustomDialog timeoutDialog = new CustomDialog(activity);
            timeoutDialog.setTitle(R.string.timeout_title);
            timeoutDialog.showMessageResource(R.string.timeout_content);
            timeoutDialog.showSingleButton(R.string.ok, null);
            timeoutDialog.show();
        } else if (what == 13) {
            FriendActivity.invokeRefreshFriendsView(activity);
            if (FriendActivity.getContactsHelper(activity) != null && FriendActivity.getContactsHelper(activity).isShowing()) {
                FriendActivity.getContactsHelper(activity).dismiss();
            }
        } else if (what == -11) {
            FriendActivity.invokeRefreshFriendsView(activity);
        } else if (what == 555819301) {
            // Reminders are built from the current user's call logs together with the group
            // messages, using the user id from the AppState singleton.
            RemindCommentUtil.remind(CallLogDao.getCallLogs(activity, AppState.getInstance().getUserId()), ChatGroupMessageTable.getMessages(), activity);
        } else if (what == 555819297) {
            // arg1 selects the dialog: 1 shows the upgrade dialog, 2 the version-too-low dialog,
            // and any other value shows nothing.
            int arg1 = msg.arg1;
            if (arg1 == 1) {
                FriendActivity.invokeShowUpgradeDialog(activity);
            } else if (arg1 == 2) {
                FriendActivity.invokeShowVersionTooLowDialog(activity);
            }
        } else if (what == 510) {
            FriendActivity.invokeRefreshFriendsView(activity);
        } else if (what == 23) {
            // The adapter may not exist yet, so it is notified only when non-null.
            if (FriendActivity.getFriendAdapter(activity) != null) {
                FriendActivity.getFriendAdapter(activity).notifyDataSetChanged();
            }
        } else if (what == 555819298) {
            Logger.debug("AutoAddFriend", "WHAT_Auto_Add_Friend");
            // Unlike code 555819299, which always runs invokeAutoAddFriends, this code runs it
            // only while AppState's isBusy flag is true.
            if (AppState.getInstance().isBusy) {
                FriendActivity.invokeAutoAddFriends(activity);
            }
        } else if (what == 555819299) { //自动添加好友的回调
            Logger.debug("AutoAddFriend", "WHAT_Auto_Add_Friend_CB");
            FriendActivity.invokeAutoAddFriends(activity);
        } else if (what == 511) {
            FriendActivity.invokeShowFriendRequestView(activity, false);
        } else if (what == 100000) {
            // the payload is read but not used
            msg.getData();
        } else if (what == 100002) {
            // getInt returns 0 when errorCode is missing, which matches neither case and leaves
            // the state unchanged; -1 sets state 0 and shows network dialog 1, while -99 sets
            // state 4 and shows dialog 2.
            int errorCode = msg.getData().getInt("errorCode");
            if (errorCode == -1) {
                FriendActivity.getAppState(activity).state = 0;
                activity.showNetworkDialog(1, null);
            } else if (errorCode == -99) {
                FriendActivity.getAppState(activity).state = 4;
                activity.showNetworkDialog(2, null);
            }
        } else if (what == 22) {
            // Only the retry flag on the user profile is set here; nothing is resent from this
            // branch.
            FriendActivity.getUserProfile(activity).updateProfileFailAgain = true;
            Logger.debug("FriendActivity", "UpdateMyProfile failed");
        } else if (what == 6) {

            Bundle bun = msg.getData();
            // When the error flag is set, the friend payload is never read.
            if (bun.getBoolean("error")) {
                Logger.error("AutoAddFriend", " HandlerConstans.WHAT_OnSearchUserResponse error");
            } else {
                Serializable friendCheck = bun.getSerializable("friend");
                // Casting null succeeds, so a bundle with no friend still reaches the null check
                // below and logs "no matched friend".
                Friend friend = (Friend) friendCheck;
                FriendManager otherFriends = AppState.getInstance().getOtherFriends();
                FriendManager friends = AppState.getInstance().getFriends();
                // The checks run in order: no friend, the account's own kId, a kID already in
                // other friends, then a kID already in friends; any match ends the branch without
                // adding or inviting.
                if (friendCheck == null) {
                    Logger.error("AutoAddFriend", "no matched friend");
                } else if (AppState.getInstance().getAccount().kId == friend.kID) {
                    // can not add myself as friend
                } else if (otherFriends.findByKId(friend.kID) != null) {
                    // can not add friend which is already in otherFriends
                } else if (friends.findByKId(friend.kID) != null) {
                    // can not add friend which is already in friends
                } else {
                    Logger.error("AutoAddFriend", " sendAutoInviteMessage");
                    // Headers are keyed by the kID as a string, so kID 42 is looked up as "42";
                    // the stored value becomes the friendID passed to the invite.
                    String headerValue = FriendActivity.getAppState(activity).getHeaders().get("" + friend.kID);
                    Logger.error("AutoAddFriend", "friendID==" + headerValue);
                    if (DateTextUtil.isEmpty(headerValue)) {
                        // nothing to send without a mapped id
                    } else {
                        // A header value that is not a valid long makes Long.parseLong throw
                        // NumberFormatException out of handleMessage.
                        long friendID = Long.parseLong(headerValue);
                        // The locally added Friend copies only userId and kID and gets an empty
                        // nickname; the local add happens before the invite is sent.
                        Friend myFriend = new Friend();
                        myFriend.nickName = "";
                        myFriend.userId = friend.userId;
                        myFriend.kID = friend.kID;
                        AutoAddFriendActivity.addFriend(myFriend, activity);
                        Logger.debug("AutoAddFriend", "nickName is null------szp");
                        // send the automatic invite
                        AutoInviteSender.send(friend.userId, friendID, activity);
                    }
                }
            }
        }
    }
}

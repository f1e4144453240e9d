/*
 * Dispatches messages for the contact search screen by their what code: showing and closing the
 * waiting state, redrawing results, network errors and timeouts, upgrade and file refreshes, the
 * screen lock, and automatic friend adding. The handler is created with the default Handler
 * constructor, so handleMessage runs on the looper of the thread that built it, and calls into
 * SearchContactFriendActivity happen there. Unmatched codes fall through the switch with no
 * effect.
 */
package app.friends.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.group.session.AutoInviteSender;
import app.group.session.FriendManager;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.RemindCommentUtil;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.sentry.R;

public class SearchFriendHandler extends Handler {

    public final SearchContactFriendActivity activity;

    public SearchFriendHandler(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int tag = msg.what;
        switch (tag) {
            case -10: {
                SearchContactFriendActivity.closeWaiting(activity);
                break;
            }
            case -11: {
                SearchContactFriendActivity.showWaiting(activity);
                break;
            }
            case 100000:
                // Redraws with the result list and key currently stored on the activity, not with
                // data from the message.
                SearchContactFriendActivity.refreshResults(activity, SearchContactFriendActivity.getResultList(activity), SearchContactFriendActivity.getResultKey(activity));
                msg.getData();
                break;

            case 100002: {
                // getInt returns 0 when errorCode is absent, and any code other than -1 or -99
                // leaves the state and dialogs untouched.
                int errorCode = msg.getData().getInt("errorCode");
                if (errorCode == -1) {
                    // Each known error code sets its own app state before the dialog: 0 with
                    // dialog type 1 here, and 4 with type 2 for -99.
                    SearchContactFriendActivity.getAppState(activity).state = 0;
                    activity.showNetErrorDialog(1, null);
                } else if (errorCode == -99) {
                    SearchContactFriendActivity.getAppState(activity).state = 4;
                    activity.showNetErrorDialog(2, null);
                }
                break;
            }
            case 22:
                // Only marks the failed profile update on the profile object; nothing is shown to
                // the user.
                SearchContactFriendActivity.getProfile(activity).updateProfileFailAgain = true;
                Logger.debug("FriendActivity", "UpdateMyProfile failed");
                break;

            case 16: {
                // The waiting dialog may be absent or already hidden, so it is dismissed only when
                // present and showing, before the timeout dialog opens.
                if (SearchContactFriendActivity.getWaitingDialog(activity) != null && SearchContactFriendActivity.getWaitingDialog(activity).isShowing()) {
                    SearchContactFriendActivity.getWaitingDialog(activity).dismiss();
                }
                CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle(R.string.timeout_title);
                dialog.showMessageResource(R.string.timeout_content);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
            case 13:
                // closeWaiting runs first, and the dialog is still dismissed afterwards if it
                // remains showing.
                SearchContactFriendActivity.closeWaiting(activity);
                if (SearchContactFriendActivity.getWaitingDialog(activity) != null && SearchContactFriendActivity.getWaitingDialog(activity).isShowing()) {
                    SearchContactFriendActivity.getWaitingDialog(activity).dismiss();
                }
                break;
            case 23:
                SearchContactFriendActivity.checkUpgrade(activity);
                break;
            case 18:
                // A finishing activity is skipped, so refreshFiles is not given a screen that is
                // closing.
                if (activity.isFinishing()) {
                    return;
                }
                FileUtils.refreshFiles(activity, true);
                break;
            case 555819299: {
                Logger.debug("AutoAddFriend", "WHAT_Auto_Add_Friend_CB");
                activity.autoAddFriends();
                break;
            }
            case 555819297: {
                int arg1 = msg.arg1;
                // arg1 1 shows the screen lock, 2 hides it, and any other value does nothing.
                if (arg1 == 1) {
                    SearchContactFriendActivity.showScreenLock(activity);
                } else if (arg1 == 2) {
                    SearchContactFriendActivity.hideScreenLock(activity);
                }
                break;
            }
            case 555819300: {
                // Sets the info-updated flag, then redraws with the same stored list and key as
                // code 100000.
                SearchContactFriendActivity.setInfoUpdated(activity, true);
                SearchContactFriendActivity.refreshResults(activity, SearchContactFriendActivity.getResultList(activity), SearchContactFriendActivity.getResultKey(activity));
                break;
            }
            case 555819298: {
                Logger.debug("AutoAddFriend", "WHAT_Auto_Add_Friend");
                AppState appState = AppState.getInstance();
                // Auto adding runs here only when AppState's isBusy flag is set, unlike code
                // 555819299, which runs it unconditionally.
                if (appState.isBusy) {
                    activity.autoAddFriends();
                }
                break;
            }
            case 6: {
                String TAG_AUTOADDFRIEND = "AutoAddFriend";
                Bundle data = msg.getData();
                // A search response: the error flag only logs; otherwise the Friend is read back
                // from the bundle as a Serializable.
                if (data.getBoolean("error")) {
                    Logger.error(TAG_AUTOADDFRIEND, " HandlerConstans.WHAT_OnSearchUserResponse error");
                } else {
                    Friend friend = (Friend) data.getSerializable("friend");
                    AppState appState = AppState.getInstance();
                    FriendManager strangerManager = appState.getOtherFriends();
                    FriendManager friendManager = appState.getFriends();
                    if (friend == null) {
                        Logger.error(TAG_AUTOADDFRIEND, "no matched friend");
                    } else if (appState.getAccount().kID == friend.kID ||
                            strangerManager.getFriendById(friend.kID) != null ||
                            friendManager.getFriendById(friend.kID) != null) {
                        // own account or already known: nothing to invite
                    } else {
                        Logger.error(TAG_AUTOADDFRIEND, " sendAutoInviteMessage");
                        // Headers are keyed by the kID as a string, so kID 42 looks up "42"; a
                        // missing or empty value ends handling without adding anyone.
                        String friendID = SearchContactFriendActivity.getAppState(activity).getHeaders().get("" + friend.kID);
                        Logger.error(TAG_AUTOADDFRIEND, "friendID==" + friendID);
                        if (DateTextUtil.isEmpty(friendID))
                            return;
                        // The header value must be a decimal number here, since Long.parseLong
                        // turns it into the id passed to the invite.
                        long lFriendId = Long.parseLong(friendID);
                        // A fresh Friend with an empty nickname, and only userId and kID copied,
                        // is added locally before the invite is sent.
                        Friend newFriend = new Friend();
                        newFriend.nickName = "";
                        newFriend.userId = friend.userId;
                        newFriend.kID = friend.kID;
                        AutoAddFriendActivity.addFriend(newFriend, activity);
                        Logger.debug("AutoAddFriend", "nickName is null------szp");
                        AutoInviteSender.sendInvite(friend.userId, lFriendId, activity);
                    }
                }
                break;
            }
            case 555819301:
                // Same alert refresh as FriendRefreshTask, but without the shouldRemind check.
                RemindCommentUtil.refreshAlerts(CallLogDao.hasUnreadMissedCalls(activity, AppState.getInstance().getUserId()), ChatGroupMessageTable.hasUnreadMessages(), activity);
                break;

        }

    }


}

/*
 * Message handler for the friends fragment that dispatches on msg.what to timeout dialogs, list
 * reloads, profile-update failure marking, upgrade prompts, auto-add runs, network error display,
 * and auto-invites for looked-up users. Messages that arrive while the fragment is being removed
 * or has no activity are dropped, so each case below can use the activity. Other classes in this
 * package post to it; for example, the agree dialog sends 510 to hide the request layout.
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
import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.sentry.R;

public class FriendMessageHandler extends Handler {
    public final FriendFragment fragment;

    public FriendMessageHandler(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignore messages while the fragment is being removed or is detached
        if (fragment.isRemoving() || fragment.getActivity() == null) {
            return;
        }

        switch (msg.what) {
            // 16: the contact helper is dismissed if it is showing, then a timeout dialog tells
            // the user the request timed out.
            case 16:
                if (FriendFragment.getContactHelper(fragment) != null && FriendFragment.getContactHelper(fragment).isShowing()) {
                    FriendFragment.getContactHelper(fragment).dismiss();
                }

                // Prompt that the request timed out
                CustomDialog customDialog = new CustomDialog(fragment.getActivity());
                customDialog.setTitle(R.string.timeout_title);
                customDialog.showMessageResource(R.string.timeout_content);
                customDialog.showSingleButton(R.string.ok, null);
                customDialog.show();
                break;
            case 22:
                // 22: a failed profile update only sets updateProfileFailAgain on the profile and
                // logs it.
                FriendFragment.getUserProfile(fragment).updateProfileFailAgain = true;
                Logger.debug("FriendFragment", "UpdateMyProfile failed");
                break;
            // -11 and 511 only reload the friend lists; 13 reloads and also closes the contact
            // helper.
            case -11:
                FriendFragment.callReloadFriendLists(fragment);
                break;
            case -10:
                FriendFragment.callShowMiddleLayout(fragment);
                break;
            case 13:
                FriendFragment.callReloadFriendLists(fragment);
                if (FriendFragment.getContactHelper(fragment) != null && FriendFragment.getContactHelper(fragment).isShowing()) {
                    FriendFragment.getContactHelper(fragment).dismiss();
                }
                break;
            case 18:
                // 18: no prompt is shown once the activity is finishing.
                if (fragment.getActivity().isFinishing()) {
                    break;
                }
                FileUtils.showPrompt(fragment.getActivity(), true);
                break;
            case 767:
                // 767: the search header is shown only when there is at least one friend or invite
                // friend.
                if (FriendFragment.getFriendList(fragment).size() == 0 && FriendFragment.getInviteFriends(fragment).size() == 0) {
                    break;
                }
                fragment.showSearchHeader();
                break;
            case 23:
                if (FriendFragment.getFriendAdapter(fragment) != null) {
                    FriendFragment.getFriendAdapter(fragment).notifyDataSetChanged();
                }
                break;
            case 510:
                FriendFragment.callToggleRequestLayout(fragment, false);
                break;
            case 511:
                FriendFragment.callReloadFriendLists(fragment);
                break;
            // arg1 1 calls the forced-upgrade path, 2 the upgrade dialog, and any other value does
            // nothing.
            case 555819297:
                if (msg.arg1 == 1) {
                    FriendFragment.callShowForceUpgrade(fragment);
                } else if (msg.arg1 == 2) {
                    FriendFragment.callShowUpgradeDialog(fragment);
                }
                break;
            case 555819298:
                Logger.debug("AutoAddFriend", "WHAT_Auto_Add_Friend");
                // Here auto-add runs only while AppState.isBusy is set, whereas the callback
                // message below runs it unconditionally.
                if (AppState.getInstance().isBusy) {
                    FriendFragment.callAutoAddFriends(fragment);
                }
                break;
            case 555819299:
                Logger.debug("AutoAddFriend", "WHAT_Auto_Add_Friend_CB");
                FriendFragment.callAutoAddFriends(fragment);
                break;
            case 100002: {
                Bundle errorData = msg.getData();
                int errorCode = errorData.getInt("errorCode");
                // Error -1 sets app state 0 and shows network error type 1; -99 sets state 4 and
                // shows type 2. Other codes, including a missing errorCode that reads as 0, are
                // ignored.
                if (errorCode == -1) {
                    FriendFragment.getAppState(fragment).state = 0;
                    fragment.showNetworkError(1, null);
                } else if (errorCode == -99) {
                    FriendFragment.getAppState(fragment).state = 4;
                    fragment.showNetworkError(2, null);
                }
                break;
            }
            case 100000:
                msg.getData();
                break;
            case 555819301:
                // Passes the unread missed-call and unread group-message flags to the comment
                // reminder, which decides whether to show it.
                RemindCommentUtil.showRemindCommentIfNeeded(CallLogDao.hasUnreadMissedCalls(fragment
                                .getActivity(), AppState.getInstance().getUserId()),
                        ChatGroupMessageTable.hasUnreadMessages(), fragment.getActivity());
                break;
            case 6:
                Bundle data = msg.getData();
                boolean isError = data.getBoolean("error");
                // 6: the search-user response; an error flag only produces a log line.
                if (isError == true) {
                    Logger.error("AutoAddFriend", " HandlerConstans.WHAT_OnSearchUserResponse error");
                } else {
                    Serializable serializable = data.getSerializable("friend");
                    // The cast runs before the null check; casting null is allowed, so a missing
                    // friend reaches the log below.
                    Friend friend = (Friend) serializable;
                    FriendManager otherFriendManager = AppState.getInstance().getOtherFriends();
                    FriendManager friendManager = AppState.getInstance().getFriends();
                    if (serializable == null) {
                        Logger.error("AutoAddFriend", "no matched friend");
                    } else {
                        // Invites only a user who is not the current account and is in neither
                        // friend manager, so the user's own account and known friends are skipped.
                        if (AppState.getInstance().getAccount().kId != friend.kID
                                && otherFriendManager.findFriend(friend.kID) == null
                                && friendManager.findFriend(friend.kID) == null) {
                            Logger.error("AutoAddFriend", " sendAutoInviteMessage");
                            // The header map is keyed by the friend's kID as a string; its value
                            // must parse as a long, or parseLong throws.
                            String friendID = FriendFragment.getAppState(fragment).getHeaders().get("" + friend.kID);
                            Logger.error("AutoAddFriend", "friendID==" + friendID);
                            if (!DateTextUtil.isEmpty(friendID)) {
                                long oFriendId = Long.parseLong(friendID);
                                // Adds a new Friend holding only userId and kID with an empty
                                // nickname, then sends the auto-invite with the parsed id.
                                Friend f = new Friend();
                                f.nickName = "";
                                f.userId = friend.userId;
                                f.kID = friend.kID;
                                AutoAddFriendActivity.addFriend(f, fragment.getActivity());
                                Logger.debug("AutoAddFriend", "nickName is null------jdoe");
                                AutoInviteSender.sendInvite(friend.userId, oFriendId, fragment.getActivity());
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Turns numbered messages from background work into MoreFragment UI actions on the handler's
 * looper. The actions include logout, timeout and cloud screens, a call-history broadcast, a cache
 * reset before the move service starts, and auto-adding a searched user as a friend. Message 12
 * comes from MoreFragmentRefreshRunnable and 601 from MoreFragmentReceiver.
 */
package app.lock.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.Map;

import app.core.AppState;
import msg.cache.MsgCache;
import app.group.session.AutoInviteSender;
import app.group.session.FriendManager;
import app.upload.MessageDispatcher;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.ToastUtil;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.sentry.R;

public class MoreFragmentHandler extends Handler {
    public final MoreFragment fragment;

    public MoreFragmentHandler(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops every message while the fragment is being removed or has no activity, because the
        // cases below call getActivity(). Dropped messages are not retried.
        if (!fragment.isRemoving() && fragment.getActivity() != null) {
            switch (msg.what) {
                case 2:
                    MoreFragment.accessLogout(fragment);
                    break;
                case 8:
                    MoreFragment.accessFinishAccountRemoval(fragment);
                    break;
                case 16:
                    // Same timeout dialog as VaultMenuHandler's case 16: a single OK button with
                    // no listener attached.
                    CustomDialog tiemoutDialog = new CustomDialog(fragment.getActivity());
                    tiemoutDialog.setTitle(R.string.timeout_title);
                    tiemoutDialog.showMessageResource(R.string.timeout_content);
                    tiemoutDialog.showSingleButton(R.string.ok, null);
                    tiemoutDialog.show();
                    break;
                case 5:
                    // The progress dialog may not exist yet. When it is null the text update is
                    // skipped.
                    if (MoreFragment.accessProgressDialog(fragment) != null) {
                        MoreFragment.accessProgressDialog(fragment).setMessage(fragment.getString(R.string.more_activity_deactivateing));
                    }
                    break;
                case 12:
                    // Last step of the clear-data flow started by MoreFragmentClickListener.
                    // setPackage limits the broadcast to this app, and then dialog 7 is shown.
                    Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_UPDATE_PSTN_CALL_HISTORY");
                    intent.setPackage(fragment.getActivity().getPackageName());
                    AppState.getInstance().getContext().sendBroadcast(intent);
                    fragment.showDialog(7);
                    break;
                case 601:
                    // A known product id goes straight to the operation chooser. Without one, the
                    // subscribe screen opens for result with request code 101, but only while the
                    // fragment is resumed; otherwise nothing opens.
                    MoreFragment.accessDismissProgress(fragment);
                    String productId = MoreFragment.accessCloudProductId(fragment);
                    if (!DateTextUtil.isEmpty(productId)) {
                        Intent i = new Intent(fragment.getActivity(), CloudOperationChooseActivity.class);
                        i.putExtra("productId", productId);
                        fragment.startActivity(i);
                    } else if (fragment.isResumed()) {
                        Intent i = new Intent(fragment.getActivity(), CloudPlanSubscribeActivity.class);
                        fragment.startActivityForResult(i, 101);
                    }
                    break;
                case 602:
                    ToastUtil.showToast(fragment.getActivity(), "获取CloudEncrypt AES key失败，稍后再试！");
                    break;
                case 9:
                    // Resumes dispatch and clears the message cache for the account's user id. It
                    // then starts the move service, using the fragment's plan state as the base
                    // level.
                    MessageDispatcher.resumeAndNotify(MoreFragment.accessAccount(fragment).getUserId());
                    MsgCache.clearAll(MoreFragment.accessAccount(fragment).getUserId());
                    int baseLevel = MoreFragment.accessPlanState(fragment);
                    fragment.startMoveService(baseLevel);
                    break;
                case 6:
                    Bundle b = msg.getData();
                    // A search error only logs and leaves the switch early, so no friend is added.
                    boolean err = b.getBoolean("error");
                    if (err) {
                        Logger.error("AutoAddFriend", " HandlerConstans.WHAT_OnSearchUserResponse error");
                        break;
                    }
                    Serializable s = b.getSerializable("friend");
                    Friend friendback = (Friend) s;

                    FriendManager otherfriends = AppState.getInstance().getOtherFriends();
                    FriendManager friends = AppState.getInstance().getFriends();
                    // Adds no one in three cases: nothing was found, the result is the signed-in
                    // account itself, or the id is already in either friend list.
                    if (s == null) {
                        Logger.error("AutoAddFriend", "no matched friend");
                    } else if (AppState.getInstance().getAccount().accountId == friendback.kID ||
                            otherfriends.findFriend(Long.valueOf(friendback.kID)) != null
                            || friends.findFriend(Long.valueOf(friendback.kID)) != null) {
                        //add your own friend or the friend already exist
                    } else {
                        Logger.error("AutoAddFriend", " sendAutoInviteMessage");
                        Map<String, String> allHeaders = MoreFragment.accessAccount(fragment).getHeaders();
                        // Headers are keyed by the decimal string of kID, so kID 42 looks up "42".
                        // An empty or absent value stops the auto-add, and a non-numeric one makes
                        // parseLong throw NumberFormatException.
                        String friendID = allHeaders.get("" + friendback.kID);
                        Logger.error("AutoAddFriend", "friendID==" + friendID);
                        if (!DateTextUtil.isEmpty(friendID)) {
                            long friendhId = Long.parseLong(friendID);
                            // A minimal Friend with an empty nickname and the searched user's ids
                            // is added locally. Only after that is the invite sent, with the
                            // header value as the second id.
                            Friend friend = new Friend();
                            friend.nickName = "";
                            friend.userId = friendback.userId;
                            friend.kID = friendback.kID;
                            AutoAddFriendActivity.addFriend(friend, fragment.getActivity());
                            Logger.debug("AutoAddFriend", "nickName is null------dev");
                            AutoInviteSender.sendInvite(friendback.userId, friendhId, fragment.getActivity());
                        }


                    }
                    break;
                default:
                    break;
            }
        }
    }
}

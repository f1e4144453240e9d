/*
 * Reacts to messages sent to the add-member activity, chosen by message code. Code 0 carries an
 * invite link under "deviceID", the key the lookup runnable fills. Code 9 reports that members
 * were added to a circle: local membership, caches and chat keys are updated, and then the screen
 * either starts another refresh or closes. Code 16 reports a timeout. All other codes are ignored.
 * Each handled path dismisses the activity's progress dialog, except the code 9 path that starts a
 * refresh.
 */
package app.group.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.group.CircleCacheUpdater;
import app.group.GroupManager;
import app.telvivex.db.CircleMemberDao;
import app.chat.listener.AesKeyMessageSender;
import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.ui.group.GroupAddMemberActivity;
import ws.cysano.sentry.R;

/**
 * Handler for the group-member-add activity.
 */
public class GroupAddMemberHandler extends Handler {
    public final GroupAddMemberActivity activity;

    public GroupAddMemberHandler(GroupAddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // Codes are tested by elimination, so any code other than 0, 9 or 16 reaches the return
        // below without effect.
        if (what != 0) {
            if (what != 9) {
                // Timeout: the progress dialog goes and a single-button notice is shown. The
                // button gets a null listener and nothing here finishes the activity, unlike the
                // create-time handler.
                if (what == 16) {
                    GroupAddMemberActivity.dismissProgressDialog(activity, GroupAddMemberActivity.getProgressDialog(activity));
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.timeout_title);
                    dialog.showMessageResource(R.string.timeout_content);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                }
                return;
            }

            Logger.debug("gam", "add group member");
            // The circle id comes from the message bundle. getLong gives 0 if the key is absent,
            // which matches only a circle whose id is 0.
            long updateCircleId = msg.getData().getLong("circleId");
            if (updateCircleId == GroupAddMemberActivity.getGroupInfo(activity).circleId) {
                // The selected user ids are written to the local circle first. The member id list
                // is then re-read from CircleMemberDao for the same circle.
                GroupAddMemberActivity.getGroupInfoList(activity).addFriendsToGroup(
                        GroupAddMemberActivity.getGroupInfo(activity),
                        GroupAddMemberActivity.getSelectedUserIds(activity)
                );

                GroupAddMemberActivity.setGroupInfoList(activity, CircleMemberDao.getMemberDataIds(
                        GroupAddMemberActivity.getGroupInfo(activity).circleId, activity));

                // A fresh array with one slot per selected contact, filled with each contact's
                // userID in selection order. An empty selection gives a zero-length array.
                GroupAddMemberActivity.setUpdatedUserIds(activity, new long[activity.selectedContacts.size()]);
                for (int i = 0; i < activity.selectedContacts.size(); i++) {
                    GroupContact groupMember2Add = activity.selectedContacts.get(i);
                    GroupAddMemberActivity.getUpdatedUserIds(activity)[i] = groupMember2Add.userID;
                }

                // Sends the initial ids and the newly added ids for this circle, with the third
                // argument as null.
                GroupManager.sendGroupMembers(updateCircleId, GroupAddMemberActivity.getInitialUserIds(activity),
                        null, GroupAddMemberActivity.getUpdatedUserIds(activity));

                // Cache updates run only for the initial user ids, not for the newly added ones.
                for (long userId : GroupAddMemberActivity.getInitialUserIds(activity)) {
                    CircleCacheUpdater.updateCache(userId);
                }

                AesKeyMessageSender senderAes = new AesKeyMessageSender();
                long ownerUserId = AppState.getInstance().getAccount().userId;
                int sessionId = AppState.getInstance().getUserId();
                // If a type 3 chat key already exists for this circle and owner, it is refreshed
                // for the new members. Otherwise one is ensured for them.
                if (senderAes.hasChatKey(GroupAddMemberActivity.getCircleId(activity), ownerUserId, 3)) {
                    senderAes.refreshChatKey(GroupAddMemberActivity.getCircleId(activity), ownerUserId, 3,
                            activity, sessionId, GroupAddMemberActivity.getUpdatedUserIds(activity));
                } else {
                    senderAes.ensureChatKeyForUsers(GroupAddMemberActivity.getCircleId(activity), ownerUserId, 3,
                            activity, sessionId, GroupAddMemberActivity.getUpdatedUserIds(activity));
                }

                // The result is set before the branch below, so it holds even when the screen
                // stays open for another refresh.
                activity.setResult(Activity.RESULT_OK);
                // Example: 10 adapter rows with 3 selected gives 7, so a refresh starts and the
                // progress dialog stays up. With 3 rows and 3 selected it gives 0, and the screen
                // closes.
                int unselectedCount = GroupAddMemberActivity.getAdapter(activity).getCount() - activity.selectedContacts.size();
                if (unselectedCount > 0) {
                    GroupAddMemberActivity.startRefresh(activity);
                } else {
                    GroupAddMemberActivity.dismissProgressDialog(activity, GroupAddMemberActivity.getProgressDialog(activity));
                    activity.finish();
                }
            } else {
                // A reply for a different circle closes the screen without setting a result.
                GroupAddMemberActivity.dismissProgressDialog(activity, GroupAddMemberActivity.getProgressDialog(activity));
                activity.finish();
            }
            return;
        }

        Logger.debug("gam", "invite contact");
        GroupAddMemberActivity.dismissProgressDialog(activity, GroupAddMemberActivity.getProgressDialog(activity));
        // A non-empty link goes to startInvite before the screen closes. An empty or missing link
        // just closes it.
        String inviteLink = msg.getData().getString("deviceID");
        if (!StringUtil.isEmpty(inviteLink)) {
            GroupAddMemberActivity.startInvite(activity, inviteLink);
            activity.finish();
        } else {
            activity.finish();
        }
    }
}

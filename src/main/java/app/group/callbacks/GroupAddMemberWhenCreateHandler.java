/*
 * Drives the screen that adds members while a circle is being created, by message code. Code 12
 * reports that the server made the group: a local circle is created and saved under the returned
 * id, its chat group is created, an optional preset is applied, and the chosen members are
 * submitted. Code 9 reports that members were added and updates membership, caches and chat keys.
 * It then either starts a background invite step or closes with "NewCircleID". Code 0 delivers
 * that invite link, and code 16 shows a timeout notice. The new circle id stored by code 12 is
 * what codes 9 and 0 later read.
 */
package app.group.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.analytics.GaReporter;
import app.core.AppState;
import app.group.CircleCacheUpdater;
import app.group.GroupManager;
import app.profile.UserProfile;
import app.telvivex.db.CircleMemberDao;
import app.chat.group.ChatGroupFactory;
import app.chat.listener.AesKeyMessageSender;
import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.ui.group.GroupAddMemberWhenCreateActivity;
import ws.cysano.sentry.R;

public class GroupAddMemberWhenCreateHandler extends Handler {
    public final GroupAddMemberWhenCreateActivity activity;

    public GroupAddMemberWhenCreateHandler(GroupAddMemberWhenCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // Codes are tested by elimination; anything other than 0, 9, 12 or 16 is ignored.
        if (what != 0) {
            if (what != 9) {
                if (what != 12) {
                    // Timeout: unlike the plain add-member handler, the OK button finishes the
                    // screen with RESULT_OK through FinishOnClickListener.
                    if (what == 16) {
                        GroupAddMemberWhenCreateActivity.dismissProgress(activity,
                                GroupAddMemberWhenCreateActivity.getProgressDialog(activity));
                        CustomDialog dialog = new CustomDialog(activity);
                        dialog.setTitle(R.string.timeout_title);
                        dialog.showMessageResource(R.string.timeout_content);
                        dialog.showSingleButton(R.string.ok, new FinishOnClickListener(this));
                        dialog.show();
                    }
                    return;
                }

                Logger.debug("presetcircle", "WHAT_OnAddGroupResponse");
                // The server's group id arrives under "groupUserID" and later replaces the local
                // id as the circle id.
                long groupId = msg.getData().getLong("groupUserID");
                // Records the first-circle analytics event through logInstallOnce, with no label.
                GaReporter.logInstallOnce(activity, "firstNewCircle_ga",
                        "Circle", "create_a_circle", null);

                // The circle is created locally by name and re-read by its local id, so the fields
                // below can be filled in and saved.
                long circleId = GroupAddMemberWhenCreateActivity.getContactRepository(activity).createGroup(
                        GroupAddMemberWhenCreateActivity.getGroupName(activity)
                );
                GroupAddMemberWhenCreateActivity.setGroupInfo(activity,
                        GroupAddMemberWhenCreateActivity.getContactRepository(activity).getById(circleId)
                );
                // From here on the server id is used, including by saveGroup and createChatGroup.
                // The same id is kept as the new circle id for the later steps.
                GroupAddMemberWhenCreateActivity.getGroupInfo(activity).circleId = groupId;
                GroupAddMemberWhenCreateActivity.setNewCircleId(activity, groupId);

                UserProfile userProfile = AppState.getInstance().getAccount();
                // Creator and owner are set before saveGroup so the saved row has them: the
                // account's long user id and AppState's int user id.
                GroupAddMemberWhenCreateActivity.getGroupInfo(activity).creatorId = userProfile.userId;
                GroupAddMemberWhenCreateActivity.getGroupInfo(activity).userId = AppState.getInstance().getUserId();
                GroupAddMemberWhenCreateActivity.getContactRepository(activity).saveGroup(
                        GroupAddMemberWhenCreateActivity.getGroupInfo(activity)
                );
                // The chat group is created with type 3, the same value the key call in the code 9
                // branch uses.
                ChatGroupFactory.createChatGroup(activity,
                        GroupAddMemberWhenCreateActivity.getGroupInfo(activity).circleId,
                        3,
                        GroupAddMemberWhenCreateActivity.getGroupInfo(activity).userId,
                        GroupAddMemberWhenCreateActivity.getGroupInfo(activity).creatorId
                );

                // Only preset types 1 to 3 are applied. A missing extra defaults to 0 and is
                // skipped; for example 2 applies a preset and 4 does not.
                int presetType = activity.getIntent().getIntExtra("GroupPresetType", 0);
                if (presetType > 0 && presetType < 4) {
                    PresetGroupHelper.setPresetGroup(activity, presetType);
                }
                // Members are submitted only after the circle is saved and its chat group exists.
                GroupAddMemberWhenCreateActivity.submitGroupUsers(activity);

            } else {
                Logger.debug("presetcircle", "add group member");
                // As in code 12, a missing "circleId" reads as 0.
                long updateCircleId = msg.getData().getLong("circleId");
                if (updateCircleId == GroupAddMemberWhenCreateActivity.getGroupInfo(activity).circleId) {
                    // The selected users are added to the local circle first, and then the member
                    // id list is re-read from CircleMemberDao.
                    GroupAddMemberWhenCreateActivity.getContactRepository(activity).addMembers(
                            GroupAddMemberWhenCreateActivity.getGroupInfo(activity),
                            GroupAddMemberWhenCreateActivity.getSelectedUserIds(activity)
                    );

                    GroupAddMemberWhenCreateActivity.setGroupInfoList(activity, CircleMemberDao.getMemberDataIds(
                            GroupAddMemberWhenCreateActivity.getGroupInfo(activity).circleId, activity));

                    // One slot per selected contact, filled with each contact's userID in
                    // selection order.
                    GroupAddMemberWhenCreateActivity.setGroupUserIds(activity, new long[activity.selectedContacts.size()]);
                    for (int i = 0; i < activity.selectedContacts.size(); i++) {
                        GroupContact groupMember2Add = activity.selectedContacts.get(i);
                        GroupAddMemberWhenCreateActivity.getGroupUserIds(activity)[i] = groupMember2Add.userID;
                    }

                    // Sends the friend ids and the selected ids with a null third argument. Only
                    // the friend ids then get cache updates.
                    GroupManager.sendGroupMembers(updateCircleId, GroupAddMemberWhenCreateActivity.getFriendIds(activity),
                            null, GroupAddMemberWhenCreateActivity.getGroupUserIds(activity));

                    for (long userId : GroupAddMemberWhenCreateActivity.getFriendIds(activity)) {
                        CircleCacheUpdater.updateCache(userId);
                    }

                    AesKeyMessageSender senderAes = new AesKeyMessageSender();
                    long ownerUserId = AppState.getInstance().getAccount().userId;
                    int sessionId = AppState.getInstance().getUserId();
                    // Unlike the plain add-member handler, there is no check for an existing key.
                    // The key is ensured under the stored new circle id rather than groupInfo's
                    // id.
                    senderAes.ensureChatKeyForUsers(
                            GroupAddMemberWhenCreateActivity.getNewCircleId(activity),
                            ownerUserId, 3, activity, sessionId,
                            GroupAddMemberWhenCreateActivity.getGroupUserIds(activity)
                    );

                    // Example: 8 adapter rows with 5 selected gives 3, so the background task runs
                    // and the progress dialog stays up. With 5 rows and 5 selected it gives 0, and
                    // the screen closes right away.
                    int unselectedCount = GroupAddMemberWhenCreateActivity.getAdapter(activity).getCount()
                            - activity.selectedContacts.size();
                    if (unselectedCount > 0) {
                        Logger.debug("presetcircle", "add group member -->inviteContact");
                        GroupAddMemberWhenCreateActivity.startBackgroundTask(activity);
                    } else {
                        GroupAddMemberWhenCreateActivity.dismissProgress(activity,
                                GroupAddMemberWhenCreateActivity.getProgressDialog(activity));
                        // putExtra changes the activity's own intent and returns it, so that
                        // intent becomes the result data carrying "NewCircleID".
                        activity.setResult(Activity.RESULT_OK,
                                activity.getIntent().putExtra("NewCircleID",
                                        GroupAddMemberWhenCreateActivity.getNewCircleId(activity)));
                        activity.finish();
                    }
                } else {
                    // A reply for a different circle closes with RESULT_OK but without the
                    // "NewCircleID" extra.
                    Logger.debug("presetcircle", "updateCircleId != mCircle.circleId");
                    GroupAddMemberWhenCreateActivity.dismissProgress(activity,
                            GroupAddMemberWhenCreateActivity.getProgressDialog(activity));
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
            return;
        }

        Logger.debug("presetcircle", "invite contact");
        GroupAddMemberWhenCreateActivity.dismissProgress(activity,
                GroupAddMemberWhenCreateActivity.getProgressDialog(activity));
        // A non-empty link goes to sendInviteSms, and the result carries the new circle id. An
        // empty or missing link finishes without setting any result.
        String inviteLink = msg.getData().getString("deviceID");
        if (!StringUtil.isEmpty(inviteLink)) {
            GroupAddMemberWhenCreateActivity.sendInviteSms(activity, inviteLink);
            activity.setResult(Activity.RESULT_OK,
                    activity.getIntent().putExtra("NewCircleID",
                            GroupAddMemberWhenCreateActivity.getNewCircleId(activity)));
            activity.finish();
        } else {
            activity.finish();
        }
    }
}

/*
 * Applies results delivered as Handler messages to the group management screen, keyed by message
 * code: 10 removes the circle, 35 applies a new avatar, 16 reports a timeout and 23 only closes
 * the progress dialog. All state is reached through static accessors on GroupManagerActivity, such
 * as its circle info, user id, circle store and photo data. Unknown codes are ignored.
 */
package app.group.callbacks;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.group.GroupManager;
import app.group.GroupRequestInfo;
import app.telvivex.db.ContactUtils;
import app.telvivex.db.FriendRelationDao;
import app.util.DateTextUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.ui.group.GroupManagerActivity;

public class GroupManagerHandler extends Handler {

    public final GroupManagerActivity activity;

    public GroupManagerHandler(GroupManagerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        if (what == 10) {
            long circleIdReceived = msg.getData().getLong("circleId");
            // Unlike GroupDetailHandler, a message for another circle is ignored entirely and
            // leaves the progress dialog as it is.
            if (circleIdReceived == GroupManagerActivity.getCircleInfo(activity).circleId) {
                // Pending join requests are settled only when the creator is unknown (id 0) or is
                // someone other than the current user; each is marked done, reported and its
                // contact refreshed, then all are deleted.
                if (GroupManagerActivity.getCircleInfo(activity).creatorId == 0
                        || GroupManagerActivity.getCircleInfo(activity).creatorId != GroupManagerActivity.getUserId(activity)) {
                    ArrayList<GroupRequestInfo> reqList = FriendRelationDao.loadGroupRequests(
                            GroupManagerActivity.getCircleInfo(activity).circleId,
                            activity
                    );
                    if (reqList != null && !reqList.isEmpty()) {
                        for (GroupRequestInfo reqInfo : reqList) {
                            reqInfo.status = GroupRequestInfo.STATUS_DONE;
                            GroupManager.sendMemberStatus(reqInfo.groupId, reqInfo);
                            ContactUtils.refreshContact(reqInfo.userId, activity);
                        }
                    }
                    FriendRelationDao.deleteGroupRequests(GroupManagerActivity.getCircleInfo(activity).circleId, activity);
                }
                GroupManagerActivity.callDismissProgressDialog(activity);
                // The group is removed through the store's friend relations, and onBackPressed
                // then leaves the screen through the activity's normal back handling.
                GroupManagerActivity.getCircleStore(activity).getFriendRelations().deleteGroup(GroupManagerActivity.getCircleInfo(activity));
                activity.onBackPressed();
            }
        } else if (what == 35) {
            UpdateProfileResponse response = (UpdateProfileResponse) msg.getData().getSerializable("updateHeadImgResponse");
            // Only a response with errCode 0, pending photo bytes and a nonempty photo path
            // replaces the avatar; every other case just dismisses the dialog.
            if (response != null && response.errCode == 0) {
                if (GroupManagerActivity.getPhotoBytes(activity) != null && !DateTextUtil.isEmpty(GroupManagerActivity.getPhotoPath(activity))) {
                    // The old avatar file is deleted before setAvatar records the new bytes and
                    // path, then the head image view is reloaded from circle info and
                    // GroupManager.sendGroupDisband is called with the circle id.
                    TelviVexUtils.deleteFileIfExists(GroupManagerActivity.getCircleInfo(activity).avatarPath);
                    GroupManagerActivity.getCircleInfo(activity).setAvatar(
                            GroupManagerActivity.getPhotoBytes(activity),
                            GroupManagerActivity.getPhotoPath(activity),
                            activity
                    );
                    GroupManagerActivity.callLoadHeadImage(
                            activity,
                            GroupManagerActivity.getHeadImage(activity),
                            GroupManagerActivity.getCircleInfo(activity)
                    );
                    GroupManager.sendGroupDisband(GroupManagerActivity.getCircleInfo(activity).circleId);
                }
            }
            GroupManagerActivity.callDismissProgressDialog(activity);
        } else if (what == 16) {
            GroupManagerActivity.callDismissProgressDialog(activity);
            GroupManagerActivity.callShowTimeoutDialog(activity);
        } else if (what == 23) {
            GroupManagerActivity.callDismissProgressDialog(activity);
        }
    }
}

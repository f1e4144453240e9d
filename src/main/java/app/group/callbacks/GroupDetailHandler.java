/*
 * Applies results that arrive as Handler messages to the group detail screen. The message code
 * picks the branch: 10 removes a circle, 23 refreshes it, 24 drops it locally and returns an exit
 * result, 16 reports a timeout and 35 applies a new avatar; other codes are ignored. Every handled
 * code dismisses the activity's progress dialog. The branches read and change the activity's
 * circleInfo, circleStore and currentUserId along with its static helpers.
 */
package app.group.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.core.AppState;
import app.group.GroupManager;
import app.group.GroupRequestInfo;
import app.telvivex.db.ContactUtils;
import app.telvivex.db.FriendRelationDao;
import app.util.DateTextUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.ui.group.GroupDetailActivity;

public class GroupDetailHandler extends Handler {
    public final GroupDetailActivity activity;

    public GroupDetailHandler(GroupDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        // For a non-creator, or an unknown creator id 0, when the id matches this circle, each
        // pending request is marked done, its status sent and its contact refreshed.
        if (what == 10) {
            long circleIdReceived = msg.getData().getLong("circleId");
            if (circleIdReceived == activity.circleInfo.circleId
                    && (activity.circleInfo.creatorId == 0 || activity.circleInfo.creatorId != activity.currentUserId)) {
                ArrayList<GroupRequestInfo> reqList = FriendRelationDao.loadGroupRequests(activity.circleInfo.circleId, activity);
                if (reqList != null && !reqList.isEmpty()) {
                    for (GroupRequestInfo reqInfo : reqList) {
                        reqInfo.status = GroupRequestInfo.STATUS_DONE;
                        GroupManager.sendMemberStatus(reqInfo.groupId, reqInfo);
                        ContactUtils.refreshContact(reqInfo.userId, activity);
                    }
                }
                // Stored requests for the circle are deleted even when none were loaded, and only
                // after each loaded one has been reported.
                FriendRelationDao.deleteGroupRequests(activity.circleInfo.circleId, activity);
            }

            // The dialog is dismissed for any circle id, but the local group record is deleted and
            // the screen finished only when the id matches; a message for another circle only
            // closes the dialog.
            GroupDetailActivity.callDismissProgressDialog(activity);
            if (circleIdReceived == activity.circleInfo.circleId) {
                activity.circleStore.deleteGroup(activity.circleInfo);
                activity.finish();
            }
        } else if (what == 23) {
            GroupDetailActivity.callDismissProgressDialog(activity);
            GroupDetailActivity.callRefreshCircleInfo(activity);
        } else if (what == 24) {
            GroupDetailActivity.callDismissProgressDialog(activity);
            activity.circleStore.deleteGroup(activity.circleInfo);
            // Friend relations are removed for this circle and the signed-in account's user id,
            // after the group itself was deleted from circleStore.
            FriendRelationDao.deleteByCircle(
                    activity.circleInfo.circleId,
                    AppState.getInstance().getAccount().userId,
                    activity
            );

            // The caller receives RESULT_OK with exit_result set to exit_ok, which is how it can
            // tell this screen closed through this branch.
            Intent intent = new Intent();
            intent.putExtra("exit_result", "exit_ok");
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (what == 16) {
            GroupDetailActivity.callDismissProgressDialog(activity);
            GroupDetailActivity.callShowTimeoutDialog(activity);
        } else if (what == 35) {
            UpdateProfileResponse response = (UpdateProfileResponse) msg.getData().getSerializable("updateHeadImgResponse");
            // A missing response or a nonzero errCode leaves the avatar unchanged; only the
            // progress dialog is dismissed below.
            if (response != null && response.errCode == 0) {
                if (GroupDetailActivity.getHeadBytes(activity) != null && !DateTextUtil.isEmpty(GroupDetailActivity.getPendingText(activity))) {
                    // The previous avatar file is deleted before setAvatar stores the pending
                    // bytes and text, so the old file does not remain; then the header image is
                    // redrawn and GroupManager.sendGroupDisband is called with the circle id.
                    TelviVexUtils.deleteFileIfExists(activity.circleInfo.avatarPath);
                    activity.circleInfo.setAvatar(
                            GroupDetailActivity.getHeadBytes(activity),
                            GroupDetailActivity.getPendingText(activity),
                            activity
                    );
                    GroupDetailActivity.callUpdateHeadImage(activity);
                    GroupManager.sendGroupDisband(activity.circleInfo.circleId);
                }
            }
            GroupDetailActivity.callDismissProgressDialog(activity);
        }
    }
}

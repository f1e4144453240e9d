/*
 * Handler that completes a group rename for GroupNameEditActivity. Message 11 dismisses the
 * loading dialog, applies the activity's newName to its circle when the reply's circleId is 0 or
 * matches, saves the circle and sends a group sync, then returns RESULT_OK and closes the screen.
 * Message 16 dismisses the dialog and shows a timeout message while the screen stays open.
 */
package app.group.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.group.GroupManager;
import app.ui.dialog2.CustomDialog;
import app.util.Logger;

import ws.cysano.im.ui.group.GroupNameEditActivity;
import ws.cysano.sentry.R;

/**
 * Handler for GroupNameEdit messages.
 */
public class GroupNameEditHandler extends Handler {
    public final GroupNameEditActivity activity;

    public GroupNameEditHandler(GroupNameEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 11: {
                Logger.debug("GroupNameEditActivity", "WHAT_OnUpdateGroupNameResponse");
                // The dialog may be absent or already closed, so it is only dismissed when it
                // exists and is showing.
                if (GroupNameEditActivity.getLoadingDialog(this.activity) != null && GroupNameEditActivity.getLoadingDialog(this.activity).isShowing()) {
                    GroupNameEditActivity.getLoadingDialog(this.activity).dismiss();
                }
                long circleId = msg.getData().getLong("circleId");
                // A circleId of 0, which getLong also returns when the key is missing, is treated
                // the same as a match with this circle.
                if (circleId == 0 || circleId == this.activity.circle.circleId) {
                    this.activity.circle.title = this.activity.newName;
                    this.activity.circle.sessionType = AppState.getInstance().getUserId();
                    GroupNameEditActivity.getCircleManager(this.activity).saveGroup(this.activity.circle);
                    GroupManager.sendGroupSync(this.activity.circle.circleId);
                }
                // The screen returns RESULT_OK even when the reply named another circle and
                // nothing was saved.
                Intent intent = new Intent();
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
                break;
            }
            case 16: {
                Logger.debug("GroupNameEditActivity", "WHAT_Response_Timeout");
                if (GroupNameEditActivity.getLoadingDialog(this.activity) != null && GroupNameEditActivity.getLoadingDialog(this.activity).isShowing()) {
                    GroupNameEditActivity.getLoadingDialog(this.activity).dismiss();
                }
                CustomDialog dialog = new CustomDialog(this.activity);
                dialog.setTitle(R.string.timeout_title);
                dialog.showMessageResource(R.string.timeout_content);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
        }
    }
}

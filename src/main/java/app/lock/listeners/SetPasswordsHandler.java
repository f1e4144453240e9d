/*
 * Turns deactivation message codes for SetPasswordsActivity into progress-dialog text, the data
 * move, the finish step or a timeout notice. Codes 3, 4 and 5 only change the progress message.
 * Code 9 clears per-user message state before starting the move service, 8 finishes deactivation,
 * and 16 ends with a timeout dialog; any other code is ignored.
 */
package app.lock.listeners;

import android.os.Handler;
import android.os.Message;

import msg.cache.MsgCache;
import app.upload.MessageDispatcher;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.others.SetPasswordsActivity;
import ws.cysano.sentry.R;

public class SetPasswordsHandler extends Handler {

    public final SetPasswordsActivity activity;

    public SetPasswordsHandler(SetPasswordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message mMessage) {
        switch (mMessage.what) {
            case 8:
                SetPasswordsActivity.callFinishDeactivate(activity);
                break;
            case 5:
                // Only this code tolerates a missing progress dialog.
                if (null != SetPasswordsActivity.getProgressDialog(activity)) {
                    SetPasswordsActivity.getProgressDialog(activity).setMessage(activity.getString(
                            R.string.more_activity_deactivateing));
                }
                break;
            // Codes 3 and 4 require the progress dialog to exist when they arrive.
            case 3:
                SetPasswordsActivity.getProgressDialog(activity).setMessage(
                        activity.getString(R.string.more_activity_deactivate_move_contacts_msg));
                break;
            case 4:
                SetPasswordsActivity.getProgressDialog(activity)
                        .setMessage(activity.getString(R.string.more_activity_deactivate_move_album_msg));
                break;
            case 9:
                // The dispatcher is resumed and the message cache is cleared for the user before
                // the move service starts with the activity's move flags.
                MessageDispatcher.resumeAndNotify(SetPasswordsActivity.getAppState(activity).getUserId());
                MsgCache.clearAll(SetPasswordsActivity.getAppState(activity).getUserId());

                int moveFlag = SetPasswordsActivity.getMoveFlags(activity);
                SetPasswordsActivity.callStartMoveService(activity, moveFlag);
                break;
            case 16:
                // 关闭进度框并提示超时
                if (null != SetPasswordsActivity.getProgressDialog(activity) && SetPasswordsActivity.getProgressDialog(activity).isShowing()) {
                    SetPasswordsActivity.getProgressDialog(activity).dismiss();
                }
                CustomDialog customDialog = new CustomDialog(activity);
                customDialog.setTitle(R.string.timeout_title);
                customDialog.showMessageResource(R.string.timeout_content);
                customDialog.showSingleButton(R.string.ok, null);
                customDialog.show();
                break;
            default:
                break;
        }
    }
}

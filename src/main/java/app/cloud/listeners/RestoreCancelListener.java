/*
 * Dialog cancel handler for the restore screen. When the cloud manager's state is 2, it clears
 * isHandled, shows the paused state, asks the service for the next file and resets the speed;
 * otherwise it shows dialog 15.
 */
package app.cloud.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class RestoreCancelListener implements DialogInterface.OnCancelListener {
    public final CloudRestoreOperationActivity activity;

    public RestoreCancelListener(CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (CloudRestoreOperationActivity.cloudManagerOf(activity).state == 2) {
            CloudRestoreOperationActivity.cloudManagerOf(activity).isHandled = false;
            CloudRestoreOperationActivity.showPausedStateFor(activity);
            // These are the same steps as RestoreStartClick, so cancelling this dialog acts like
            // pressing start.
            CloudRestoreOperationActivity.cloudServiceOf(activity).downloadNextFile();
            CloudRestoreOperationActivity.resetSpeedFor(activity);
        } else {
            CloudRestoreOperationActivity.showDialogFor(activity, 15, 0L);
        }
    }
}

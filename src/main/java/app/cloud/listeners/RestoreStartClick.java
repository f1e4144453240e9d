/*
 * Start button on the restore screen. When the cloud manager's state is 2, it clears isHandled,
 * shows the paused state, has the service download the next file and resets the speed display. In
 * any other state it shows dialog 15 with value 0.
 */
package app.cloud.listeners;

import android.view.View;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class RestoreStartClick implements View.OnClickListener {
    public final CloudRestoreOperationActivity activity;

    public RestoreStartClick(CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CloudRestoreOperationActivity.cloudManagerOf(activity).state == 2) {
            CloudRestoreOperationActivity.cloudManagerOf(activity).isHandled = false;
            CloudRestoreOperationActivity.showPausedStateFor(activity);
            CloudRestoreOperationActivity.cloudServiceOf(activity).downloadNextFile();
            CloudRestoreOperationActivity.resetSpeedFor(activity);
        } else {
            CloudRestoreOperationActivity.showDialogFor(activity, 15, 0L);
        }
    }
}

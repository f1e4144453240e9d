/*
 * On tap, if the cloud service is bound, clears its backup state and resets the screen's cancel
 * state. Unlike the cancel listeners, it logs nothing and never aborts the S3 upload.
 */
package app.cloud.listeners;

import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupStopClickListener implements View.OnClickListener {

    public final CloudBackupOperationActivity activity;

    public CloudBackupStopClickListener(final CloudBackupOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CloudBackupOperationActivity.getCloudService(activity) != null) {
            CloudBackupOperationActivity.getCloudService(activity).cleanupBackupState();
            CloudBackupOperationActivity.resetCancelState(activity);
        }
    }

}

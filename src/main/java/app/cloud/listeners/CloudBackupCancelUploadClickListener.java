/*
 * Handles a cancel tap and logs the same analytics event as the other backup cancel button. Only
 * for dialog type 6 does it set the app-state disabled flag and abort the S3 upload. Afterwards,
 * when a cloud service is bound, it clears the backup state and resets the screen.
 */
package app.cloud.listeners;

import android.view.View;

import app.analytics.GaReporter;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupCancelUploadClickListener implements View.OnClickListener {

    public final CloudBackupOperationActivity activity;
    public final int dialogType;

    public CloudBackupCancelUploadClickListener(
            final CloudBackupOperationActivity activity,
            final int dialogType) {
        this.activity = activity;
        this.dialogType = dialogType;
    }

    @Override
    public void onClick(View v) {
        GaReporter.logEventIfNotNull(activity, "Cloud Storage", "Cloud_Backup_View_Click_Cancel", null, 0L);
        if (dialogType == 6) {
            CloudBackupOperationActivity.getAppState(activity).isDisabled = true;
            CloudBackupOperationActivity.getCloudManager(activity).getS3StorageInstance().CloudCancelUpload();
        }
        // Runs for every dialog type, so any type other than 6 only cleans up and does not abort
        // the transfer.
        if (CloudBackupOperationActivity.getCloudService(activity) != null) {
            CloudBackupOperationActivity.getCloudService(activity).cleanupBackupState();
            CloudBackupOperationActivity.resetCancelState(activity);
        }
    }

}

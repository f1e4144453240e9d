/*
 * Handles a cancel tap on the backup screen by logging an analytics event. For dialog type 5 it
 * also marks the shared app state disabled and cancels the S3 upload. Then, if the cloud service
 * is bound, it clears the service's backup state and resets the screen's cancel state.
 */
package app.cloud.listeners;

import android.view.View;

import app.analytics.GaReporter;
import app.core.AppState;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupCancelClickListener implements View.OnClickListener {

    public final CloudBackupOperationActivity activity;
    /**
     * Set by the creating code; only the value 5 aborts the upload, and every other value goes
     * straight to the cleanup step.
     */
    public final int dialogType;

    public CloudBackupCancelClickListener(
            final CloudBackupOperationActivity activity,
            final int dialogType) {
        this.activity = activity;
        this.dialogType = dialogType;
    }

    @Override
    public void onClick(View v) {
        GaReporter.logEventIfNotNull(activity, "Cloud Storage", "Cloud_Backup_View_Click_Cancel", null, 0L);
        if (dialogType == 5) {
            AppState appState = AppState.getInstance();
            appState.isDisabled = true;
            CloudBackupOperationActivity.getCloudManager(activity).getS3StorageInstance().CloudCancelUpload();
        }
        if (CloudBackupOperationActivity.getCloudService(activity) != null) {
            CloudBackupOperationActivity.getCloudService(activity).cleanupBackupState();
            CloudBackupOperationActivity.resetCancelState(activity);
        }
    }

}

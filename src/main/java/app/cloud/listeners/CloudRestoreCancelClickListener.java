/*
 * On tap, when a cloud service is bound, logs the restore-cancel event, cancels the S3 download,
 * stops the restore in the service and shows the start state. With no service nothing happens, not
 * even the log.
 */
package app.cloud.listeners;

import android.view.View;

import app.analytics.GaReporter;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class CloudRestoreCancelClickListener implements View.OnClickListener {

    public final CloudRestoreOperationActivity activity;

    public CloudRestoreCancelClickListener(final CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CloudRestoreOperationActivity.cloudServiceOf(activity) != null) {
            GaReporter.logEventIfNotNull(activity, "Cloud Storage", "Cloud_Restore_View_Click_Cancel", null, 0L);
            // The download is cancelled before stopRestore, and only then does the UI return to
            // its start state.
            CloudRestoreOperationActivity.jucoreOf(activity).getS3StorageInstance().CloudCancelDownload();
            CloudRestoreOperationActivity.cloudServiceOf(activity).stopRestore();
            CloudRestoreOperationActivity.showStartStateFor(activity);
        }
    }

}

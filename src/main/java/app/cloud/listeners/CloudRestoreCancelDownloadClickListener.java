/*
 * Follows the same steps as CloudRestoreCancelClickListener. With a bound cloud service it logs
 * the restore-cancel event, aborts the S3 download, stops the restore and shows the start state;
 * without a service the tap is ignored.
 */
package app.cloud.listeners;

import android.view.View;

import app.analytics.GaReporter;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class CloudRestoreCancelDownloadClickListener implements View.OnClickListener {

    public final CloudRestoreOperationActivity activity;

    public CloudRestoreCancelDownloadClickListener(final CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CloudRestoreOperationActivity.cloudServiceOf(activity) != null) {
            GaReporter.logEventIfNotNull(activity, "Cloud Storage", "Cloud_Restore_View_Click_Cancel", null, 0L);
            // The order is to abort the download, then stop the restore, then reset the UI.
            CloudRestoreOperationActivity.jucoreOf(activity).getS3StorageInstance().CloudCancelDownload();
            CloudRestoreOperationActivity.cloudServiceOf(activity).stopRestore();
            CloudRestoreOperationActivity.showStartStateFor(activity);
        }
    }

}

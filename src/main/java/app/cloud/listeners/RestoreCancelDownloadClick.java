/*
 * Cancel button on the restore screen. When a cloud service is bound, it logs the cancel event,
 * cancels the storage download in the core client, stops the restore in the service and returns
 * the screen to its start state.
 */
package app.cloud.listeners;

import android.view.View;

import app.analytics.GaReporter;
import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class RestoreCancelDownloadClick implements View.OnClickListener {
    public final CloudRestoreOperationActivity activity;

    public RestoreCancelDownloadClick(CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no service bound the click does nothing, not even the analytics event.
        if (CloudRestoreOperationActivity.cloudServiceOf(activity) != null) {
            GaReporter.logEventIfNotNull(activity, "Cloud Storage",
                "Cloud_Restore_View_Click_Cancel",
                null, 0L);

            CloudRestoreOperationActivity.jucoreOf(activity).getS3StorageInstance()
                .CloudCancelDownload();
            CloudRestoreOperationActivity.cloudServiceOf(activity).stopRestore();
            CloudRestoreOperationActivity.showStartStateFor(activity);
        }
    }
}

/*
 * On tap, if the cloud service is bound, logs the confirm-restore event and asks the service to
 * start downloading; without a service the tap does nothing.
 */
package app.cloud.listeners;

import android.view.View;

import app.analytics.GaReporter;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class CloudRestoreConfirmClickListener implements View.OnClickListener {

    public final CloudRestoreOperationActivity activity;

    public CloudRestoreConfirmClickListener(final CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CloudRestoreOperationActivity.cloudServiceOf(activity) != null) {
            GaReporter.logEventIfNotNull(activity, "Cloud Storage", "Cloud_Restore_View_Click_Confirm_Restore", null, 0L);
            // Only the service call happens here; this listener shows no dialog and makes no UI
            // change.
            CloudRestoreOperationActivity.cloudServiceOf(activity).startDownload();
        }
    }

}

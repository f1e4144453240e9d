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
        if (CloudRestoreOperationActivity.getCloudService(activity) != null) {
            GaReporter.logEventIfNotNull(activity, "Cloud Storage", "Cloud_Restore_View_Click_Cancel", null, 0L);
            CloudRestoreOperationActivity.getJucore(activity).getS3StorageInstance().CloudCancelDownload();
            CloudRestoreOperationActivity.getCloudService(activity).cancelRestoreAndReset();
            CloudRestoreOperationActivity.showStartStateOf(activity);
        }
    }

}

/*
 * On tap, resumes the backup upload when the app state equals 2 by clearing the disabled flag,
 * resetting the backup UI and then calling resumeUpload. Any other state shows error dialog 15
 * instead.
 */
package app.cloud.listeners;

import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupStartClickListener implements View.OnClickListener {

    public final CloudBackupOperationActivity activity;

    public CloudBackupStartClickListener(final CloudBackupOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Performs the same check and steps as CloudBackupCancelDialogListener, triggered by a
        // button rather than by cancelling a dialog.
        if (CloudBackupOperationActivity.getAppState(activity).state != 2) {
            CloudBackupOperationActivity.showErrorDialog(activity, 15, "");
            return;
        }
        CloudBackupOperationActivity.getAppState(activity).isDisabled = false;
        CloudBackupOperationActivity.resetBackupUi(activity);
        CloudBackupOperationActivity.getCloudService(activity).resumeUpload();
    }

}

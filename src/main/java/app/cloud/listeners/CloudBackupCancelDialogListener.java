/*
 * When the dialog is cancelled, resumes the backup upload if the activity's app state equals 2;
 * any other state shows error dialog 15 and stops there.
 */
package app.cloud.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupCancelDialogListener implements DialogInterface.OnCancelListener {

    public final CloudBackupOperationActivity activity;

    public CloudBackupCancelDialogListener(final CloudBackupOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (CloudBackupOperationActivity.getAppState(activity).state != 2) {
            CloudBackupOperationActivity.showErrorDialog(activity, 15, "");
            return;
        }
        // Clears the isDisabled flag that the cancel-upload listener sets through the same
        // accessor, then resets the backup UI before asking the service to resume.
        CloudBackupOperationActivity.getAppState(activity).isDisabled = false;
        CloudBackupOperationActivity.resetBackupUi(activity);
        CloudBackupOperationActivity.getCloudService(activity).resumeUpload();
    }

}

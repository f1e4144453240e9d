/*
 * Cancel callback for a dialog on the backup operation screen; onCancel has an empty body, so
 * cancelling leaves all state and the UI unchanged.
 */
package app.cloud.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupCancelListener implements DialogInterface.OnCancelListener {

    public final CloudBackupOperationActivity activity;

    public CloudBackupCancelListener(final CloudBackupOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}

/*
 * Cancel listener for a restore-screen dialog whose onCancel makes no calls, so cancelling that
 * dialog leaves both the restore state and the screen unchanged.
 */
package app.cloud.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class RestoreNoopCancelListener implements DialogInterface.OnCancelListener {
    public final CloudRestoreOperationActivity activity;

    public RestoreNoopCancelListener(CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}

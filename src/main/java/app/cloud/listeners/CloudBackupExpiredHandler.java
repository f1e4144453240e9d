/*
 * Handles UI messages for the expired-backup screen. For what 312 it dismisses the progress
 * dialog, hides the progress view and shows error 2; every other code is ignored.
 */
package app.cloud.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.cloud.CloudBackupExpiredCancelBackupActivity;

public class CloudBackupExpiredHandler extends Handler {

    public final CloudBackupExpiredCancelBackupActivity activity;

    public CloudBackupExpiredHandler(final CloudBackupExpiredCancelBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 312:
                CloudBackupExpiredCancelBackupActivity.dismissProgressDialogOf(activity);
                CloudBackupExpiredCancelBackupActivity.hideProgressOf(activity);
                // Error 2 here, whereas the delete listener and the broadcast failure path show
                // error 1.
                activity.showError(2);
                break;
        }
    }
}

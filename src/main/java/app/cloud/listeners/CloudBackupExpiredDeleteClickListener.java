/*
 * On tap, while the shared app state reports busy, shows progress and asks the cloud service to
 * remove all cloud packages; otherwise it hides progress and shows error 1.
 */
package app.cloud.listeners;

import android.view.View;

import app.core.AppState;

import ws.cysano.im.ui.cloud.CloudBackupExpiredCancelBackupActivity;

public class CloudBackupExpiredDeleteClickListener implements View.OnClickListener {

    public final CloudBackupExpiredCancelBackupActivity activity;

    public CloudBackupExpiredDeleteClickListener(final CloudBackupExpiredCancelBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppState appState = AppState.getInstance();
        if (appState.isBusy) {
            CloudBackupExpiredCancelBackupActivity.showProgressOf(activity);
            // Progress stays visible after this call; CloudBackupExpiredReceiver hides it when a
            // remove-all broadcast reports a nonzero errCode.
            CloudBackupExpiredCancelBackupActivity.getCloudService(activity).removeAllCloudPackage(0L, 20, 0L);
        } else {
            CloudBackupExpiredCancelBackupActivity.hideProgressOf(activity);
            activity.showError(1);
        }
    }

}

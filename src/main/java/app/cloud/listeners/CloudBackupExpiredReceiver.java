/*
 * Reacts to two broadcasts for the expired-backup screen. A remove-all-packages result calls
 * onRemoveSuccess on errCode 0, and otherwise logs, hides progress and shows error 1. A space-URL
 * result clears all cloud state in the core service when errCode is 0 and a service is stored.
 */
package app.cloud.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

import ws.cysano.im.ui.cloud.CloudBackupExpiredCancelBackupActivity;

public class CloudBackupExpiredReceiver extends BroadcastReceiver {

    public final CloudBackupExpiredCancelBackupActivity activity;

    public CloudBackupExpiredReceiver(final CloudBackupExpiredCancelBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_REMOVE_ALL_CLOUD_PACKAGE".equals(intent.getAction())) {
            // A missing errCode extra defaults to -1, so it takes the failure branch.
            int errorCode = intent.getIntExtra("errCode", -1);
            if (errorCode == 0) {
                CloudBackupExpiredCancelBackupActivity.onRemoveSuccess(activity);
            } else {
                Logger.info("CloudBackupExpiredCancelBackupActivity", "remove all cloud package fail");
                CloudBackupExpiredCancelBackupActivity.hideProgressOf(activity);
                activity.showError(1);
            }
        } else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            int errorCode = intent.getIntExtra("errCode", -1);
            // The null check covers a broadcast that arrives before the service connection has
            // stored the core service.
            if (errorCode == 0 && CloudBackupExpiredCancelBackupActivity.getCoreService(activity) != null) {
                CloudBackupExpiredCancelBackupActivity.getCoreService(activity).clearAllCloudState();
            }
        }
    }

}

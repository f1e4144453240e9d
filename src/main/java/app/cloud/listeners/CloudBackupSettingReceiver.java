/*
 * Handles two broadcasts on the backup settings screen. A space-URL result hides the loading
 * dialog and, on errCode 0 with a stored core service, clears all cloud state and marks the
 * restore alert shown. A package-details result reloads product info for the current account on
 * errCode 0.
 */
package app.cloud.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.aeskey.AccountHelper;
import app.backup.info.BackupUtils;

import ws.cysano.im.ui.cloud.CloudBackupSettingActivity;

public class CloudBackupSettingReceiver extends BroadcastReceiver {

    public final CloudBackupSettingActivity activity;

    public CloudBackupSettingReceiver(final CloudBackupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            // The loading dialog is dismissed before errCode is read, so it closes on success and
            // on failure alike; a missing errCode counts as -1.
            activity.dismissLoadingDialog();
            int errorCode = intent.getIntExtra("errCode", -1);
            if (errorCode == 0 && CloudBackupSettingActivity.getCoreService(activity) != null) {
                CloudBackupSettingActivity.getCoreService(activity).clearAllCloudState();
                BackupUtils.markRestoreAlertShown(activity);
            }
        } else if (intent.getAction().equals("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS")) {
            int errorCode = intent.getIntExtra("errCode", -1);
            if (errorCode == 0) {
                final String accountNumber = AccountHelper.getAccountName(activity);
                activity.loadProductInfo(accountNumber);
            }
        }
    }

}

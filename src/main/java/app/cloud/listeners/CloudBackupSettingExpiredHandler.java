/*
 * For message 312 on the backup settings screen, dismisses the loading dialog if it exists and is
 * showing, then shows connection error 2; every other code is ignored.
 */
package app.cloud.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.cloud.CloudBackupSettingActivity;

public class CloudBackupSettingExpiredHandler extends Handler {

    public final CloudBackupSettingActivity activity;

    public CloudBackupSettingExpiredHandler(final CloudBackupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 312:
                // Both checks keep dismiss from being called on a missing or already hidden
                // dialog.
                if (CloudBackupSettingActivity.getLoadingDialog(activity) != null
                        && CloudBackupSettingActivity.getLoadingDialog(activity).isShowing()) {
                    CloudBackupSettingActivity.getLoadingDialog(activity).dismiss();
                }
                activity.showConnectionError(2);
                break;
        }
    }

}

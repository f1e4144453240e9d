/*
 * Dispatches UI messages for the backup operation screen by msg.what. Most cases first dismiss the
 * progress dialog and then pass the message's Bundle to an activity routine. One case starts a
 * backup through the cloud service, one shows a toast, and unknown codes are ignored.
 */
package app.cloud.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.ToastUtil;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupOperationHandler extends Handler {

    public final CloudBackupOperationActivity activity;

    public CloudBackupOperationHandler(final CloudBackupOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 313:
                CloudBackupOperationActivity.dismissProgressDialog(activity);
                break;
            case 601:
                CloudBackupOperationActivity.dismissProgressDialog(activity);
                CloudBackupOperationActivity.refreshState(activity);
                // After the state is refreshed, this returns without starting a backup if no
                // service is bound; the dialog has already been dismissed by then.
                if (CloudBackupOperationActivity.getCloudService(activity) == null) {
                    return;
                }
                CloudBackupOperationActivity.getCloudService(activity).startBackup(1);
                break;
            case 402:
                final Bundle backupData = msg.getData();
                CloudBackupOperationActivity.dismissProgressDialog(activity);
                activity.handleBackupState(backupData);
                break;
            case 403:
                final Bundle resultBundle2 = msg.getData();
                CloudBackupOperationActivity.dismissProgressDialog(activity);
                CloudBackupOperationActivity.dispatchBackupAction(activity,
                        CloudBackupOperationActivity.getCloudService(activity), resultBundle2);
                break;
            case 401:
                // Pending state is cleared first, then the dialog is dismissed and the Bundle
                // handed to handleState; dismissProgressDialog runs twice in this case.
                CloudBackupOperationActivity.clearPending(activity);
                CloudBackupOperationActivity.dismissProgressDialog(activity);
                final Bundle resultBundle3 = msg.getData();
                CloudBackupOperationActivity.dismissProgressDialog(activity);
                CloudBackupOperationActivity.handleState(activity, resultBundle3);
                break;
            case 602:
                // Shows a fixed toast saying the CloudEncrypt AES key could not be fetched and to
                // try again later; no other state changes.
                ToastUtil.showToast(activity, "获取CloudEncrypt AES key失败，稍后再试！");
                break;
            default:
                break;
        }
    }

}

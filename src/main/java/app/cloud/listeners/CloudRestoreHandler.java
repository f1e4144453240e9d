/*
 * Dispatches UI messages for the restore screen by msg.what. Two codes open activity dialogs with
 * fixed ids, and one starts a restore through the cloud service. Two dismiss the current dialog
 * and pass the message Bundle to the activity, one only dismisses, and one shows a toast; unknown
 * codes are ignored.
 */
package app.cloud.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.ToastUtil;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class CloudRestoreHandler extends Handler {

    public final CloudRestoreOperationActivity activity;

    public CloudRestoreHandler(final CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 206:
                CloudRestoreOperationActivity.showDialogFor(activity, 9, 0L);
                break;
            case 208:
                CloudRestoreOperationActivity.showDialogFor(activity, 17, 0L);
                break;
            case 601:
                // Returns without starting when no cloud service is bound; otherwise startRestore
                // is called with false.
                if (CloudRestoreOperationActivity.cloudServiceOf(activity) == null) {
                    return;
                }
                CloudRestoreOperationActivity.cloudServiceOf(activity).startRestore(false);
                break;
            case 501:
                Bundle cloudAlarm = msg.getData();
                CloudRestoreOperationActivity.dismissDialogFor(activity);
                CloudRestoreOperationActivity.handleStateFor(activity, cloudAlarm);
                break;
            case 502:
                Bundle cloudRestoreProgressData = msg.getData();
                CloudRestoreOperationActivity.dismissDialogFor(activity);
                // onServiceUpdate receives the current service together with the progress Bundle.
                activity.onServiceUpdate(CloudRestoreOperationActivity.cloudServiceOf(activity), cloudRestoreProgressData);
                break;
            case 314:
                CloudRestoreOperationActivity.dismissDialogFor(activity);
                break;
            case 602:
                // Shows the same fixed AES-key failure toast as the backup operation handler; no
                // state changes.
                ToastUtil.showToast(activity, "获取CloudEncrypt AES key失败，稍后再试！");
                break;
            default:
                break;
        }
    }

}

/*
 * Routes messages sent to the first-restore screen to the matching activity action. Network errors
 * open a dialog, and codes 301 and 503 send the user to set a password. When the AES key is ready,
 * the downloading view is shown, and a key failure shows a toast. Restore state bundles (501) and
 * general service bundles (502) are passed on to the activity.
 */
package app.cloud.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.Logger;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.ui.cloud.CloudFirstRestoreOperationActivity;

public class CloudFirstRestoreHandler extends Handler {
    public final CloudFirstRestoreOperationActivity activity;

    public CloudFirstRestoreHandler(CloudFirstRestoreOperationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle;
        switch (msg.what) {
            case 209:
                CloudFirstRestoreOperationActivity.showNetworkErrorDialog(activity);
                break;
            case 301:
            case 503:
                String email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, activity);
                // Passes the screen's email content, the bound email from settings and an empty
                // string.
                CloudFirstRestoreOperationActivity.startSetPassword(activity,
                        CloudFirstRestoreOperationActivity.getEmailContent(activity), email, "");
                break;
            case 100000:
                bundle = msg.getData();
                // The bundle must hold a ClientConnectedIndication under "connect"; a missing
                // entry gives null, which throws at the result check.
                ClientConnectedIndication indiMsg = (ClientConnectedIndication) bundle
                        .getSerializable("connect");
                // Once the activity is finishing, the indication is dropped without logging.
                if (activity.isFinishing()) {
                    return;
                }
                // Only result 0 is logged; any other result is ignored here.
                if (indiMsg.result == 0) {
                    Logger.info("connect", "connect ok");
                }
                break;
            case 601:
                // The activity is told the key is ready before the downloading view is shown.
                CloudFirstRestoreOperationActivity.onCloudEncryptAesKeyReady(activity);
                CloudFirstRestoreOperationActivity.showDownloading(activity);
                break;
            case 602:
                ToastUtil.showToast(activity, "获取CloudEncrypt AES key失败，稍后再试！");
                break;
            case 501:
                bundle = msg.getData();
                CloudFirstRestoreOperationActivity.dispatchStateMessage(activity, bundle);
                break;
            case 502:
                bundle = msg.getData();
                // The current core service is passed as-is and may be null if it has not been
                // bound yet.
                activity.onServiceMessage(CloudFirstRestoreOperationActivity.getCoreService(activity), bundle);
                break;
            default:
                break;
        }
    }

}

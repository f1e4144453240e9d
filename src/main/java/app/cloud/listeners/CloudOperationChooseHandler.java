/*
 * Reacts to backup and restore messages on the cloud operation chooser screen. State bundles under
 * "state" update the backup or restore views, and codes 11 and 12 close the progress dialog, with
 * 12 also refreshing the last-backup info.
 */
package app.cloud.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;

public class CloudOperationChooseHandler extends Handler {
    public final CloudOperationChooseActivity activity;

    public CloudOperationChooseHandler(CloudOperationChooseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 401:
                if (CloudOperationChooseActivity.getCloudService(activity) == null) {
                    break;
                }
                Bundle backupBundle = msg.getData();
                if (backupBundle == null) {
                    break;
                }
                // A missing "state" key reads as 0.
                int currentState = backupBundle.getInt("state");
                // With backupMode 0, only state 5 gets through. For example, state 3 is dropped
                // and state 5 updates the view. Any other mode passes every state.
                if (CloudOperationChooseActivity.getCloudService(activity).backupMode == 0
                        && 5 != currentState) {
                    break;
                }
                CloudOperationChooseActivity.updateBackupStateOf(activity, currentState);
                break;
            case 12:
                CloudOperationChooseActivity.dismissProgressDialogOf(activity);
                CloudOperationChooseActivity.refreshLastBackupInfoOf(activity);

                break;
            case 501:
                Bundle restoreBundle = msg.getData();
                if (restoreBundle == null) {
                    break;
                }
                int restoreState = restoreBundle.getInt("state");
                // The settings button is enabled only while the restore state is 5 and disabled
                // for every other state.
                activity.setSettingButtonEnabled(restoreState == 5);
                CloudOperationChooseActivity.updateRestoreStateOf(activity, restoreState);
                break;
            case 11:
                CloudOperationChooseActivity.dismissProgressDialogOf(activity);
                break;
            default:
                break;
        }
    }
}

/*
 * Binds the cloud choose-operation screen to the core service. When the binder arrives, it is
 * stored on the activity and the cloud service is taken from it. The screen's UI handler and the
 * service's current backup and restore states are then pushed into the activity. Disconnection is
 * only logged.
 */
package app.cloud.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;

public class CoreServiceConnection implements ServiceConnection {
    public final CloudOperationChooseActivity activity;

    public CoreServiceConnection(CloudOperationChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binders of any other type are ignored, so the activity keeps whatever callback and
        // service it already had.
        if (service instanceof CMCoreService.ServiceBinder) {
            CloudOperationChooseActivity.setServiceCallback(
                activity, (CMCoreService.ServiceBinder) service);
            // An already stored cloud service is kept; the binder's service is used only when none
            // is set yet.
            if (CloudOperationChooseActivity.getCloudService(activity) == null) {
                CloudOperationChooseActivity.setCloudService(
                    activity, CloudOperationChooseActivity.getServiceCallback(activity).getService());
            }
            // Checked again because the binder may yield no service, and the handler and state
            // updates below need a live service.
            if (CloudOperationChooseActivity.getCloudService(activity) != null) {
                CloudOperationChooseActivity.getCloudService(activity).setUiHandler(
                    CloudOperationChooseActivity.getHandler(activity));
                CloudOperationChooseActivity.updateBackupStateOf(
                    activity, CloudOperationChooseActivity.getCloudService(activity).backupState);
                CloudOperationChooseActivity.updateRestoreStateOf(
                    activity, CloudOperationChooseActivity.getCloudService(activity).restoreState);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The stored callback and service are not cleared here.
        Logger.info(CloudOperationChooseActivity.getLogTag(), "service connection disconnected");
    }
}

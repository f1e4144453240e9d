/*
 * Connects the backup operation screen to CMCoreService. It stores the binder and obtains the
 * service from it only when none is stored. It then points the service's UI handler at the
 * activity's handler and lets the activity react to the service's current state. Disconnects are
 * only logged.
 */
package app.cloud.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupOperationServiceConnection implements ServiceConnection {

    public final CloudBackupOperationActivity activity;

    public CloudBackupOperationServiceConnection(final CloudBackupOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Other binder types leave the connection untouched, so no handler is registered.
        if (service instanceof CMCoreService.ServiceBinder) {
            CloudBackupOperationActivity.setServiceCallback(activity, (CMCoreService.ServiceBinder) service);
            if (CloudBackupOperationActivity.getCloudService(activity) == null) {
                CloudBackupOperationActivity.setCloudService(activity,
                        CloudBackupOperationActivity.getServiceCallback(activity).getService());
            }
            // The UI handler is set before handleServiceState runs, in the same order as the
            // restore screen's connection.
            CloudBackupOperationActivity.getCloudService(activity)
                    .setUiHandler(CloudBackupOperationActivity.getHandler(activity));
            CloudBackupOperationActivity.handleServiceState(activity,
                    CloudBackupOperationActivity.getCloudService(activity));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info(CloudBackupOperationActivity.getTag(), "service connection disconnected");
    }

}

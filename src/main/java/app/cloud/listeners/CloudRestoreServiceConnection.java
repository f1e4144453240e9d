/*
 * Connects the restore screen to CMCoreService. It saves the binder and gets the service from it
 * only when none is stored. It then sets the activity's handler as the service's UI handler and
 * passes the service to handleServiceStateFor. Disconnects are only logged.
 */
package app.cloud.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class CloudRestoreServiceConnection implements ServiceConnection {

    public final CloudRestoreOperationActivity activity;

    public CloudRestoreServiceConnection(final CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binders of other types skip all setup, leaving the service unset.
        if (service instanceof CMCoreService.ServiceBinder) {
            CloudRestoreOperationActivity.setServiceBinder(activity, (CMCoreService.ServiceBinder) service);
            // An already stored service is kept, so a reconnect does not swap it for a new one.
            if (CloudRestoreOperationActivity.cloudServiceOf(activity) == null) {
                CloudRestoreOperationActivity.setCloudService(activity,
                        CloudRestoreOperationActivity.serviceBinderOf(activity).getService());
            }
            // Handler registration comes before handleServiceStateFor, in the same order as the
            // backup operation connection.
            CloudRestoreOperationActivity.cloudServiceOf(activity)
                    .setUiHandler(CloudRestoreOperationActivity.handlerOf(activity));
            CloudRestoreOperationActivity.handleServiceStateFor(activity,
                    CloudRestoreOperationActivity.cloudServiceOf(activity));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info(CloudRestoreOperationActivity.getTag(), "service connection disconnected");
    }

}

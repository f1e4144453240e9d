/*
 * Binds the first-restore screen to the core service and starts the restore once the connection is
 * up. On connect it keeps the binder and takes the service only if none is stored yet. It hands
 * the service the activity's UI handler, shows the progress dialog and downloading view, then
 * calls startRestore(true). Binders of any other type are ignored, and a disconnect only logs.
 */
package app.cloud.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudFirstRestoreOperationActivity;

public class CloudFirstRestoreServiceConnection implements ServiceConnection {
    public final CloudFirstRestoreOperationActivity activity;

    public CloudFirstRestoreServiceConnection(CloudFirstRestoreOperationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof CMCoreService.ServiceBinder) {
            CloudFirstRestoreOperationActivity.setCoreBinder(activity, (CMCoreService.ServiceBinder) service);
            if (CloudFirstRestoreOperationActivity.getCoreService(activity) == null) {
                CloudFirstRestoreOperationActivity.setCoreService(activity,
                        CloudFirstRestoreOperationActivity.getCoreBinder(activity).getService());
            }
            // The UI handler is attached before the restore starts, so progress messages can reach
            // the screen from the first one.
            CloudFirstRestoreOperationActivity.getCoreService(activity)
                    .setUiHandler(CloudFirstRestoreOperationActivity.getUiHandler(activity));
            if (CloudFirstRestoreOperationActivity.getCoreService(activity) == null) {
                return;
            }
            CloudFirstRestoreOperationActivity.getProgressDialog(activity).show();
            CloudFirstRestoreOperationActivity.showDownloading(activity);
            CloudFirstRestoreOperationActivity.getCoreService(activity).startRestore(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The stored binder and service are left in place after a disconnect.
        Logger.info("CloudFirstRestoreOperationActivity", "service connection disconnected");
    }
}

/*
 * Wires the expired-backup screen to CMCoreService when it is bound. It stores the binder and
 * fetches the service from it only if none is stored yet. It then registers the activity's handler
 * as the service's UI handler.
 */
package app.cloud.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudBackupExpiredCancelBackupActivity;

public class CloudBackupExpiredServiceConnection implements ServiceConnection {

    public final CloudBackupExpiredCancelBackupActivity activity;

    public CloudBackupExpiredServiceConnection(final CloudBackupExpiredCancelBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binders of any other type are ignored, leaving the binder and service unset.
        if (service instanceof CMCoreService.ServiceBinder) {
            CloudBackupExpiredCancelBackupActivity.setServiceBinder(activity, (CMCoreService.ServiceBinder) service);
            // An already stored service is kept and not replaced on a reconnect.
            if (CloudBackupExpiredCancelBackupActivity.getCoreService(activity) == null) {
                CloudBackupExpiredCancelBackupActivity.setCoreService(activity,
                        CloudBackupExpiredCancelBackupActivity.getServiceBinder(activity).getService());
            }
            // Checked again in case getService left the service unset.
            if (CloudBackupExpiredCancelBackupActivity.getCoreService(activity) != null) {
                CloudBackupExpiredCancelBackupActivity.getCoreService(activity).setUiHandler(activity.handler);
            }
        }
    }

    /**
     * Disconnection leaves the stored binder and service in place.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}

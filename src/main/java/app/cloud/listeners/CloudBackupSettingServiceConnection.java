/*
 * Binds the backup settings screen to CMCoreService. It keeps the binder and fetches the service
 * from it only if none is stored. When a service is available, it installs the activity's handler
 * as that service's UI handler.
 */
package app.cloud.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudBackupSettingActivity;

public class CloudBackupSettingServiceConnection implements ServiceConnection {

    public final CloudBackupSettingActivity activity;

    public CloudBackupSettingServiceConnection(final CloudBackupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof CMCoreService.ServiceBinder) {
            CloudBackupSettingActivity.setServiceCallback(activity, (CMCoreService.ServiceBinder) service);
            if (CloudBackupSettingActivity.getCoreService(activity) == null) {
                CloudBackupSettingActivity.setCoreService(activity,
                        CloudBackupSettingActivity.getServiceCallback(activity).getService());
            }
            // Checked again in case getService left the service unset.
            if (CloudBackupSettingActivity.getCoreService(activity) != null) {
                CloudBackupSettingActivity.getCoreService(activity).setUiHandler(activity.handler);
            }
        }
    }

    /**
     * Disconnection is ignored, so the binder and service fields keep their last values.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}

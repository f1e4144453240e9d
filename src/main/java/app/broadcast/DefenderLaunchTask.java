/*
 * Runs AppDefender for the service only when the device API level is below 24, passing the package
 * name, the AppDefenderActivity class name and the serial number read from the service; on newer
 * releases it does nothing.
 */
package app.broadcast;

import android.os.Build;

import app.core.AppDefender;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.login_registe.AppDefenderActivity;

public class DefenderLaunchTask implements Runnable {
    public final CMCoreService service;

    public DefenderLaunchTask(CMCoreService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT < 24) {
            AppDefender.startDefender(this.service, this.service.getPackageName(), AppDefenderActivity.class.getName(), CMCoreService.getSerialNumber(this.service));
        }
    }
}

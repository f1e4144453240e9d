/*
 * When AppLockDataManager reports root mode, starts CMCoreService with extras giving the reason
 * startOnAppLock, the locked package name and isCheck set to true; otherwise it does nothing.
 */
package app.applock;

import android.content.Intent;
import android.os.Bundle;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class StartLockServiceRunnable implements Runnable {
    public final AppLockPwdActivity activity;

    public StartLockServiceRunnable(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override 
    public void run() {
        if (AppLockDataManager.isRootMode(activity)) {
            Intent startCoreServiceIntent = new Intent(activity, CMCoreService.class);
            Bundle bundle = new Bundle();
            bundle.putString("startReason", "startOnAppLock");
            // lockedPackageName is read when the runnable runs, not when it is built.
            bundle.putString("packageName", AppLockPwdActivity.lockedPackageName);
            bundle.putBoolean("isCheck", true);
            startCoreServiceIntent.putExtras(bundle);
            activity.startService(startCoreServiceIntent);
        }
    }
}

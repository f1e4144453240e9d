/*
 * Splash screen that, once READ_EXTERNAL_STORAGE is available, records data-migration details from
 * the launching intent and then posts a StartWelcomeRunnable. onCreate may finish at once;
 * otherwise it sizes the icon and calls checkStoragePermission. While the permission helper has no
 * answer yet, the flow pauses. The helper's listeners can set needsReload so onRestart runs the
 * check again, and permission replies go to the same helper instance.
 */
package ws.cysano.im.ui.login_registe;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.analytics.GaReporter;
import app.core.AppState;
import app.telvivex.db.SettingPrefs;
import app.perm.PermissionHelper;
import app.login.listeners.AdActionListener;
import app.login.listeners.AdActivityListener;
import app.login.listeners.StartWelcomeRunnable;
import app.util.ActivationUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.StartupTask;

import ws.cysano.sentry.R;

public class AdActivity extends Activity {

    public static String emptyChannel = "";
    public static String channel91 = "advertise91";
    public static String channel91Android = "advertise91_android";
    public static String channel360 = "advertise360";
    public static String channelHiCloud = "advertiseHiCloud";

    /**
     * Both are set by handleLaunchIntent from the starting intent and stay null when the intent
     * carries no caller extra.
     */
    public String launchTime = null;
    public String launcherApp = null;

    /**
     * Assigned in checkStoragePermission, which onCreate runs before any request can be made, so
     * onRequestPermissionsResult finds it set.
     */
    public PermissionHelper permissionChecker;

    /**
     * Set through setNeedsReload; onRestart clears it and repeats the permission check once for
     * each time it was set.
     */
    public boolean needsReload = false;

    public final void scheduleStart() {
        // The no-argument Handler binds to the calling thread's Looper, so the runnable runs on
        // the UI thread about 100 ms later.
        new Handler().postDelayed(new StartWelcomeRunnable(this), 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("#### UI SWITCH #### onCreate", getLocalClassName() + "," + getPackageName());

        // Both exits come before setContentView, so nothing is shown when ActivationUtil reports
        // the package as not installed or launchPrivateApp returns true.
        if (!ActivationUtil.isAppInstalled(this, getPackageName())) {
            finish();
            return;
        }

        if (ActivationUtil.launchPrivateApp(this)) {
            finish();
            return;
        }

        setContentView(R.layout.launcher);

        // 设置图标大小
        ImageView icon = (ImageView) findViewById(R.id.laucher_iv);
        int dimen;
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Screen size is published globally, with width in AppState.pendingCount and height in
        // AppState.maxRetries. The icon becomes a square one third of the width, e.g. 1080 px wide
        // gives 360 x 360.
        AppState.pendingCount = metrics.widthPixels;
        AppState.maxRetries = metrics.heightPixels;
        dimen = AppState.pendingCount / 3;
        ViewGroup.LayoutParams llParams = icon.getLayoutParams();
        llParams.width = dimen;
        llParams.height = dimen;
        icon.setLayoutParams(llParams);

        checkStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantVals) {
        super.onRequestPermissionsResult(requestCode, permissions, grantVals);

        permissionChecker.handleRequestResult(this, requestCode, permissions, grantVals);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (needsReload) {
            needsReload = false;
            checkStoragePermission();
        }
    }

    public final void checkStoragePermission() {
        String[] missingPermissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Use singleton helper; we'll need to poll the permission result at onRestart
        permissionChecker = PermissionHelper.getInstance();

        // Returns true if all permissions were granted, false otherwise
        boolean permissionResult = permissionChecker.requestIfNeeded(
                "AdActivity", "storage",
                true,
                missingPermissions,
                new AdActivityListener(this),
                new AdActionListener(this),
                this
        );

        // A false answer means the grant is still pending; the flow resumes from onRestart or the
        // helper's listeners, not here.
        if (permissionResult == false) {
            return;
        }

        // Permission is already granted
        handleLaunchIntent();
        scheduleStart();
    }

    public final void handleLaunchIntent() {
        // 捕获其它app启动信息
        Intent intent = this.getIntent();
        if (intent != null) {
            launcherApp = intent.getStringExtra(SettingPrefs.dataMigrateCallerKey);
            // Migration work runs only when the caller extra is present, and the analytics event
            // goes through a once-only call. The caller's package is stored after
            // StartupTask.execute has been started.
            if (launcherApp != null) {
                GaReporter.logInstallOnce(this, "adactivity_ga", "Migration", "adactivity_entercmn", null);
                launchTime = intent.getStringExtra(SettingPrefs.dataMigrateTimeKey);
                Logger.info("DataMigrate", getPackageName() + " was launchered by " + launcherApp + " app ,time:" + launchTime);

                // 准备数据迁移
                FileUtils.prepareMigration(this);
                StartupTask startup = new StartupTask(AdActivity.this);
                startup.execute();
                // 把调用自己的包名放入Prefs
                SettingPrefs.putString2(SettingPrefs.dataMigrateCallerKey, launcherApp, this);
            }

        }
    }

    /**
     * Static forwarders that let code outside the class reach the permission check and these
     * fields.
     */
    public static void recheckStoragePermission(AdActivity activity) {
        activity.checkStoragePermission();
    }

    public static void setNeedsReload(AdActivity activity, boolean needsReload) {
        activity.needsReload = needsReload;
    }

    public static String getLauncherApp(AdActivity activity) {
        return activity.launcherApp;
    }
}

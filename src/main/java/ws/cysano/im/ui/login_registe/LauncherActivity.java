/*
 * Entry activity that decides whether to run the launch flow and then schedules
 * LauncherTaskRunnable. onCreate may finish at once or drop a repeated launcher start; otherwise
 * it lays out the icon and waits for consent before calling checkStoragePermission. Storage access
 * is requested only when AccountApi.getAccountState returns 0, and listeners can set needsRestart
 * so onRestart posts the delayed start. onActivityResult turns a returned "kexinId" into an extra
 * for WelcomeActivity, starts it and posts LauncherFinishRunnable a second later.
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

import app.core.AppState;
import app.guide.ConsentDialog;
import app.guide.ConsentManager;
import app.telvivex.db.AccountApi;
import app.telvivex.db.UserProfileDao;
import app.perm.PermissionHelper;
import app.login.listeners.LauncherDialogCallback;
import app.login.listeners.LauncherFinishRunnable;
import app.login.listeners.LauncherPromptListener;
import app.login.listeners.LauncherSyncListener;
import app.login.listeners.LauncherTaskRunnable;
import app.rss.launcher.RssState;
import app.util.ActivationUtil;
import app.util.AppInstalledUtil;
import app.util.Logger;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.sentry.R;

public class LauncherActivity extends Activity {

    /**
     * Assigned in checkStoragePermission only when the account state is 0;
     * onRequestPermissionsResult relies on it being set by then.
     */
    public PermissionHelper permissionChecker;

    /**
     * Cleared by onRestart, which then calls scheduleDelayedStart directly without repeating the
     * permission request.
     */
    public boolean needsRestart = false;

    public final void startLaunchFlow() {
        checkStoragePermission();
    }

    public final void scheduleDelayedStart() {
        // The Handler binds to the calling thread's Looper, so LauncherTaskRunnable runs about 100
        // ms later on that thread.
        new Handler().postDelayed(new LauncherTaskRunnable(this), 100);
    }

    public static void startLaunchFlowFor(LauncherActivity activity) {
        activity.startLaunchFlow();
    }

    public static void scheduleDelayedStartFor(LauncherActivity activity) {
        activity.scheduleDelayedStart();
    }

    public static void setNeedsRestart(LauncherActivity activity, boolean needsRestart) {
        activity.needsRestart = needsRestart;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("#### UI SWITCH #### onCreate", getLocalClassName() + "," + getPackageName());

        if (!ActivationUtil.isAppInstalled(this, getPackageName())) {
            finish();
            return;
        }

        if (ActivationUtil.launchPrivateApp(this)) {
            finish();
            return;
        }

        // Started again from the launcher while a task already exists
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();

            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                Logger.info("restartlaunch launcheractivity", getLocalClassName() + "," + getPackageName());
                finish();
                return;
            }
        }

        // check consent
        setupLayout();
        ConsentManager consentManager = ConsentManager.getInstance();

        if(consentManager.isConsentGiven()) {
            startLaunchFlow();
        } else {
            ConsentDialog dialog = new ConsentDialog(this);
            dialog.setCallback(new LauncherDialogCallback(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("#### UI SWITCH #### onDestroy", getLocalClassName() + "," + getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantVals) {
        super.onRequestPermissionsResult(requestCode, permissions, grantVals);

        permissionChecker.handleRequestResult(this, requestCode, permissions, grantVals);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent2WelcomeActivity = new Intent(this, WelcomeActivity.class);
        // When data is null the id is null, and every case treats a null id as having no id.
        String kexinId = data != null ? data.getStringExtra("kexinId") : null;
        // For each of the three codes, an id that is non-null, non-empty and not "0" puts the
        // request code itself into the Welcome intent under RssState.currentUrl. Any other request
        // code adds nothing.
        switch (requestCode) {
            case 65287: {
                if (kexinId != null && !"".equals(kexinId) && !"0".equals(kexinId)) {
                    Logger.info("LauncherActivity", "onActivityResult,CMN has private data,CysaNo also has private data,so CMN must pop dialog!");
                    intent2WelcomeActivity.putExtra(RssState.currentUrl, 65287);
                } else {
                    Logger.info("LauncherActivity", "onActivityResult,CMN has private data,CysaNo do not have,so CMN work normal!");
                }
                break;
            }

            case 65289: {
                String lastKexinId = UserProfileDao.getKexinId(this);
                if (kexinId != null && !"".equals(kexinId) && !"0".equals(kexinId)) {
                    // This code also requires the id to match the stored
                    // UserProfileDao.getKexinId. For example, a returned "123" with stored "123"
                    // adds 65289, while stored "456" only logs an error.
                    if (kexinId.equals(lastKexinId)) {
                        Logger.info("LauncherActivity", "onActivityResult,CysaNo has private data,CMN also have the same KexinId,so CysaNo must pop dialog!");
                        intent2WelcomeActivity.putExtra(RssState.currentUrl, 65289);
                    } else {
                        Logger.error("LauncherActivity", "onActivityResult The situation is IMPOSSIBLE,because CysaNo and CMN can not be use alone!");
                    }
                } else {
                    Logger.info("LauncherActivity", "onActivityResult,CysaNo has private data,CMN do not have,so CysaNo work normal!");
                }
                break;
            }
            case 65290: { // CysaNo 暂无私密数据
                if (kexinId != null && !"".equals(kexinId) && !"0".equals(kexinId)) {
                    Logger.info("LauncherActivity", "onActivityResult,CysaNo do not have private data,CMN have private data,so CysaNo must pop dialog!");
                    intent2WelcomeActivity.putExtra(RssState.currentUrl, 65290);
                } else {
                    Logger.info("LauncherActivity", "onActivityResult,CysaNo do not have private data,CMN do not have,so CysaNo work normal!");
                }
                break;
            }
        }

        Logger.info("LauncherActivity", "onActivityResult,start WelcomeActivity");
        // WelcomeActivity starts for every request code, and LauncherFinishRunnable runs 1000 ms
        // later.
        startActivity(intent2WelcomeActivity);
        new Handler().postDelayed(new LauncherFinishRunnable(this), 1000);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (needsRestart) {
            needsRestart = false;
            scheduleDelayedStart();
        }
    }

    public final void setupLayout() {
        setContentView(R.layout.launcher);

        // 设置图标大小
        ImageView icon = (ImageView) findViewById(R.id.laucher_iv);
        int dimen;
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        AppState.pendingCount = metrics.widthPixels;
        AppState.maxRetries = metrics.heightPixels;
        // Screen width goes to AppState.pendingCount and height to AppState.maxRetries. The icon
        // is a square one third of the width, e.g. 720 px wide gives 240 px.
        dimen = AppState.pendingCount / 3;
        ViewGroup.LayoutParams llParams = icon.getLayoutParams();
        llParams.width = dimen;
        llParams.height = dimen;
        icon.setLayoutParams(llParams);
    }

    public final void checkStoragePermission() {

        // State 0 is the only case that asks for storage access. A false answer returns here and
        // leaves the start to the listeners or onRestart.
        if (AccountApi.getAccountState(this) == 0) {
            String[] missingPermissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            // Use singleton helper; we'll need to poll the permission result at onRestart
            permissionChecker = PermissionHelper.getInstance();

            // Returns true if all permissions were granted, false otherwise
            boolean permissionResult = permissionChecker.requestIfNeeded(
                    "LauncherActivity", "storage",
                    true,
                    missingPermissions,
                    new LauncherSyncListener(this),
                    new LauncherPromptListener(this),
                    this
            );

            if (permissionResult == false) {
                return;
            }
        } else {
            // Any nonzero state skips the permission request, and isPrivateCallPackage decides
            // whether KexinApp begins its delayed load first.
            if (AppInstalledUtil.isPrivateCallPackage(this)) {
                KexinApp.getInstance().tryDelayLoad(true);
            }
        }

        // Reached after an immediate grant or on the nonzero-state branch.
        scheduleDelayedStart();
    }
}

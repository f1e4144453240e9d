/*
 * Boots the application process. It records itself as the shared instance and turns on crash
 * reporting and analytics only when consent has been given. It then runs the full start-up only in
 * the process named after the package; the ":remote" and ":bdservice_v1" processes just log their
 * process details. Storage paths are set before the client is touched. Storage-permission results
 * are routed back through onStoragePermission to setupLogFile and resetLogFile, which rebuild the
 * Jucore client so that it writes to a dated log file once Jucore.initDone is true.
 */
package ws.cysano.im.ui;

import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookSdk;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.analytics.AnalyticsTracker;
import app.analytics.GaReporter;
import app.analytics.NoOpTracker;
import app.core.AppDefender;
import app.core.AppState;
import app.core.FileLog;
import k.a.a.h.push.JPushPrefs;
import k.a.a.h.push.PushProviderManager;
import app.broadcast.NetworkManager;
import app.guide.ConsentManager;
import app.image.loader.AsyncTaskBase;
import app.model.net.AppPaths;
import app.model.net.ServiceKeys;
import app.perm.PermissionHelper;
import app.ui.dialog.AppInitRunnable;
import app.ui.dialog.StringHolder;
import app.util.AppInstalledUtil;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.Logger;
import app.util.MarketUtils;
import app.util.device.ChannelUtils;

import me.dt.nativeadlibary.config.NativeAdLibManager;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.AppVersion;
import ws.cysano.sentry.R;

public class KexinApp extends MultiDexApplication {
    public static String TAG = "kexin app";
    public static boolean appStarted;
    public static KexinApp instance = null;
    public AppState appConfig;
    public double offsetX;
    public double offsetY;
    public boolean hasMaps;
    public Handler handler = null;
    public static byte[] dataBlob = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] cachedBytes = null;
    public byte[] rawBytes;
    public static boolean clientReady;
    /** Set when the server has answered that this version is too old to use. */
    public static boolean ready;
    public boolean delayLoaded = false;
    public StringHolder mainController;

    public static String getTag() {
        return TAG;
    }

    public static KexinApp getInstance() {
        return instance;
    }

    /**
     * If the log directory is missing, a reset happens only when Jucore has already finished
     * initialising. If the directory exists, resetLogFile is called, and it does nothing on its
     * own until initDone is true.
     */
    public final void setupLogFile() {
        if (!new File(AppPaths.logDir).exists()) {
            try {
                FileLogger log = new FileLogger();
                if (Jucore.initDone) {
                    resetLogFile();
                }
            } catch (Exception e) {
                Log.e("Exception", "initLog" + ":" + e);
            }
        } else {
            resetLogFile();
        }
    }

    /**
     * Runs the same consent-gated analytics set-up that onCreate runs inline, and also starts
     * Facebook and the AnalyticsTracker.
     */
    public void initAnalytics() {
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        String marketId = MarketUtils.getMarketId(getApplicationContext());
        GaReporter.logInstallOnce(getApplicationContext(), "marketId_ga", "Activation", "cysano_market", marketId);
        String regId = JPushPrefs.getRegistrationId(this);
        NoOpTracker.recordSetting(this, false, R.xml.analytics, regId);

        initFacebook();
        AnalyticsTracker.init(this);
        AppInstalledUtil.isPrivateCallPackage(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public final void startNativeAds() {
        NativeAdLibManager.Builder builder = new NativeAdLibManager.Builder(this);
        builder.setCountryCode("cn").setDebug(false).start();
    }

    /**
     * Facebook is skipped for the package that AppInstalledUtil.isCmnPackage recognises, which
     * matches the cmn branch in configureStorage.
     */
    public final void initFacebook() {
        boolean isCmn = AppInstalledUtil.isCmnPackage(this);
        if (!isCmn) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }

    public final void initMainController() {
        mainController = new StringHolder();
        mainController.setValue(ChannelUtils.getChannel(this));
    }

    /**
     * The init work runs on its own named thread so that onCreate returns without waiting for it.
     */
    public final void startPermissionThread() {
        AppInitRunnable initRunnable = new AppInitRunnable(this);
        Thread thread = new Thread(initRunnable, "PermissionThread");
        thread.start();
    }

    /**
     * The client is destroyed before it is recreated, so the new instance opens today's file,
     * named logDir plus "yyyy-MM-dd.log". The network is then reconnected because the old client
     * instance is gone.
     */
    public final void resetLogFile() {
        // logFile reset on permission
        if (Jucore.initDone) {
            String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            AppVersion appVer = FileUtils.getAppVersion(this);
            Jucore.getInstance().getClientInstance().DestroyClientInstance();
            Jucore.getInstance().getClientInstance().CreateClientInstance(
                    AppPaths.appRoot, true, AppPaths.logDir + dateStr + ".log", appVer);
            NetworkManager.reconnectForPermission();
            Logger.info(TAG, "logFile reset");
        }
    }

    /**
     * Class.forName either returns a class or throws, so hasMaps is true exactly when the Maps
     * library class can be loaded.
     */
    public final void checkMapsAvailable() {
        try {
            Class<?> mapActivityClass = Class.forName("com.google.android.maps.MapActivity");
            if (mapActivityClass != null) {
                hasMaps = true;
                System.out.println("have maps*****************************");
            }
        } catch (ClassNotFoundException e) {
            hasMaps = false;
        }
    }

    /**
     * Only the two external-storage permissions matter here, because the log file lives under
     * AppPaths.logDir. Any other permission is ignored.
     */
    public final void onStoragePermission(String permission) {
        if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission) ||
                "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission))
            setupLogFile();
    }

    public final void runProcessInfoTask() {
        ProcessInfoTask task = new ProcessInfoTask();
        task.execute();
    }

    /**
     * Reads KexinApp.getInstance(), which depends on onCreate having assigned instance before this
     * task is started.
     */
    public static class ProcessInfoTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            int mPid = android.os.Process.myPid();
            String mProcessName = AppInstalledUtil.getCurrentProcessName(KexinApp.getInstance().getApplicationContext());
            String mPackageName = KexinApp.getInstance().getApplicationContext().getPackageName();
            // The line includes AppRoot, so it shows which storage layout configureStorage chose
            // for this process.
            String msg = "kexin app," + " pid:" + mPid + ",processName:" + mProcessName + ",packageName:"
                    + mPackageName + ",AppRoot:" + AppPaths.appRoot;
            Logger.info(getTag(), msg);
            return null;
        }
    }

    public class InitCallback implements PermissionHelper.PermissionCallback {
        @Override
        public void onPermissionGranted(String service, String permission) {

        }

        /**
         * A result of 1 is passed on as a change worth acting on; the permission name then decides
         * in onStoragePermission whether the log is reset.
         */
        @Override
        public void onPermissionChanged(String service, String permission, int result) {
            if (result == 1) {
                KexinApp.this.onStoragePermission(permission);
            }
        }
    }

    /**
     * The cmn check is tested first, so a package that matches both checks gets the cmn paths.
     * Every other package falls through to the default paths.
     */
    public final void configureStorage() {
        if (AppInstalledUtil.isCmnPackage(this))
            AppPaths.configureCmnPaths();
        else if(AppInstalledUtil.isVaultPackage(this)){
            AppPaths.configureImPaths();
        }
        else
            AppPaths.configureDefaultPaths();
    }

    public boolean enabled = true;

    @Override
    public void onCreate() {
        // Here "this" is a reference to the Application
        instance = this;
        super.onCreate();
        // Without consent, Crashlytics, the install event and analytics are not started in any
        // process.
        if(ConsentManager.getInstance().isConsentGiven()) {
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
            String marketId = MarketUtils.getMarketId(getApplicationContext());
            GaReporter.logInstallOnce(getApplicationContext(), "marketId_ga", "Activation", "cysano_market", marketId);
            String regId = JPushPrefs.getRegistrationId(this);
            NoOpTracker.recordSetting(this, false, R.xml.analytics, regId);
            AnalyticsTracker.init(this);
        }

        String processName = AppInstalledUtil.getCurrentProcessName(this);
        String packageName = getPackageName();
        // A null process name skips every per-process step below. Native ads still start after
        // this block.
        if (processName != null) {
            if (packageName.equals(processName)) {
                runProcessInfoTask();
                initMainController();
                // Paths must be set before the region keys, AppState or logging are used, because
                // they read AppPaths.
                configureStorage();
                ServiceKeys.applyRegionKeys(this);
                if(ConsentManager.getInstance().isConsentGiven()) {
                    initFacebook();
                }
                checkMapsAvailable();
                appConfig = AppState.getInstance(getApplicationContext());
                // Both flags are reset here so that later code starts from "not ready".
                // resetLogFile stays a no-op until something sets Jucore.initDone back to true.
                clientReady = false;
                AppState.isSettingsLoaded = true;
                System.out.println("kexin app onCreate");
                FileLog fileLog = new FileLog();
                FileLogger log = new FileLogger();

                Jucore.initDone = false;
                Logger.info("\n\n" , " ");
                Logger.info(TAG, "onCreate:");
                PushProviderManager.loadPushProvider(this);
                AppDefender.deleteDefenderLog();
                // Started last, after the flags and paths above are in place.
                startPermissionThread();
            } else {
                if (processName.contains(":remote")) {
                    runProcessInfoTask();
                } else if (processName.contains(":bdservice_v1")) {
                    runProcessInfoTask();
                }
            }
        } else {
            Logger.info(TAG, "KexinApp processName is null");
        }
        // Runs in every process, including the secondary ones and the case where the process name
        // is null.
        startNativeAds();
    }

    public void trimMemory(int level) {
    }

    @Override
    public void onLowMemory() {
        Logger.info(TAG, "onSystemLowMemory");
        super.onLowMemory();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sets delayLoaded at most once: after the first call that sees the private-call package,
     * later calls skip the check entirely.
     */
    public void tryDelayLoad(boolean reload) {
        if(!delayLoaded) {
            boolean isPrivateCallArrived = AppInstalledUtil.isPrivateCallPackage(this);
            if(isPrivateCallArrived) {
                delayLoaded = true;
                Logger.info(TAG, "delayLoadForPrivateCall()");
            }
        }
    }
}

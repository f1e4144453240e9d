/*
 * Reacts to shake events and screen on/off broadcasts by switching between the news, lockout and
 * sign-in screens, or by exiting the process. registerReceivers must be called before screen and
 * SENSOR_START broadcasts are heard; unregisterReceivers undoes it and also stops the shake
 * listener. On screen off, ScreenStateReceiver starts a repeating timer whose task posts
 * lockRunnable to uiHandler, which ends in exitApp. Behaviour splits on
 * AppInstalledUtil.isCmnPackage: that package starts activities, while the other exits on shake or
 * broadcasts SENSOR_START to re-enable the shake listener. State is shared through lastShakeTime,
 * screenOff, the timer fields and the AppState singleton.
 */
package app.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import com.crashlytics.android.Crashlytics;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.core.ActivityCollector;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.FileLog;
import app.countrycode.Placeholder;
import app.shake.ShakeCallback;
import app.shake.ShakeListener;
import app.upload.MessageDispatcher;
import app.telvivex.db.SettingPrefs;
import app.syvevia.ui.SyveViaUtils;
import app.rss.launcher.RssNewsIntents;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.cmn.RssNewsListActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.others.LockoutActivity;
import ws.cysano.im.ui.view.BaseActivity;

// Locks or exits the app on shake and screen-off events.
public class Lockouter implements ShakeCallback {

    /**
     * Read from BaseActivity.lockHandler once when this class is initialised; if it is null then
     * and not reassigned, postLockRunnable never posts anything.
     */
    public static Handler uiHandler = BaseActivity.lockHandler;
    public static String TAG = "Lockouter";
    /**
     * When true, ScreenStateReceiver skips the immediate screen-off lock.
     */
    public static boolean lockPending = false;
    /**
     * When false, requestSensorStart always broadcasts, and the screen-off and shake lock paths
     * never start the news screen.
     */
    public static boolean needLockInBackground = true;

    public Runnable lockRunnable;
    public Intent pendingIntent;
    public Context context;
    public Timer lockTimer;
    public TimerTask lockTimerTask;
    public boolean screenOff;
    /**
     * Set after each shake handled in the Cmn path and whenever the shake listener is restarted;
     * onShake ignores shakes less than 2 whole seconds after it.
     */
    public Date lastShakeTime;
    public PowerManager.WakeLock wakeLock;
    public ShakeListener shakeListener;
    public RegisteredReceiver sensorStartReceiver;
    public RegisteredReceiver screenReceiver;

    /**
     * Receivers and the shake listener are only created here; nothing listens until
     * registerReceivers and the listener's register are called.
     */
    public Lockouter(Context context) {
        pendingIntent = null;
        screenOff = false;
        wakeLock = null;
        lockRunnable = new LockoutRunnable(this);
        screenReceiver = new ScreenStateReceiver(this);
        sensorStartReceiver = new SensorStartReceiver(this);
        this.context = context;
        shakeListener = new ShakeListener(context, this);
    }

    public static void requestExit(Lockouter lockouter) {
        lockouter.exitApp();
    }

    public static boolean getScreenOff(Lockouter lockouter) {
        return lockouter.screenOff;
    }

    public static TimerTask getLockTimerTask(Lockouter lockouter) {
        return lockouter.lockTimerTask;
    }

    public static Timer getLockTimer(Lockouter lockouter) {
        return lockouter.lockTimer;
    }

    public static void postLock(Lockouter lockouter) {
            lockouter.postLockRunnable();
    }

    public static void triggerScreenOffLock(Lockouter lockouter) {
        lockouter.startLockForScreenOff();
    }

    public static ShakeListener getShakeListener(Lockouter lockouter) {
        return lockouter.shakeListener;
    }

    public final void startLockForScreenOff() {
        if (AppInstalledUtil.isCmnPackage(context)) {
            startLockoutActivityForScreenOff();
        } else {
            logCysanoScreenOffState();
        }
    }

    /**
     * The registered flags make repeat calls harmless, since unregisterReceiver throws for a
     * receiver that is not registered.
     */
    public void unregisterReceivers() {
        Logger.info(TAG, "unRegisterReceiver mScreenReceiver.hasRegist:"
                + screenReceiver.registered + ",mSensorStartReceiver.hasRegist:" + sensorStartReceiver.registered);
        // ---------- UNRegister broadcast receiver
        if (screenReceiver.registered) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver.registered = false;
        }
        if (sensorStartReceiver.registered) {
            context.unregisterReceiver(sensorStartReceiver);
            sensorStartReceiver.registered = false;
        }
        shakeListener.unregister();
        Logger.info("ShakeListener", "Lockouter shakeListener.stop() in unRegisterReceiver");
    }

    @Override
    public void onShake() {
        if (ActivityStateUtil.isAppProcessRunning(context, "Lockout_OnShake")) {
            return;
        }
        // ignore shakes while the app lock password screen is on top
        final String className = getTopActivityClassName();
        if (className.equals("ws.cysano.im.ui.applockmanager.AppLockPwdActivity")) {
            return;
        }
        // Outside the Cmn package, with shake-to-close on, a shake exits at once unless lockout or
        // sign-in is on top. This check comes before the 2-second debounce, so it is not
        // throttled.
        if (!AppInstalledUtil.isCmnPackage(context)) {
            boolean needShakeToClose = AppState.getInstance().getHelper().shakeToClose;
            if (needShakeToClose && !className.equals("ws.cysano.im.ui.others.LockoutActivity")
                    && !className.equals("ws.cysano.im.ui.login_registe.SignInActivity")) {
                exitApp();
                return;
            }
        }

        FileLog.log("Handset is shaked, prepare to enter lock screen\n");
        Date nowShakeTime = new Date();
        if (lastShakeTime != null) {
            // Truncated whole seconds: shakes 1999 ms apart give 1 and are ignored, while 2000 ms
            // gives 2 and is handled.
            final long diff = (nowShakeTime.getTime() - lastShakeTime.getTime()) / 1000;
            if (diff < 2) {
                Logger.info("appStatus", "Time isn't enough " + diff + ", it's not time to lock screen for shake");
                return;
            }
        }
        handleShake(className);
        // Outside the Cmn package the listener is stopped after each accepted shake and only
        // restarts when SensorStartReceiver gets SENSOR_START.
        if (shakeListener.listening) {
            if (!AppInstalledUtil.isCmnPackage(context)) {
                shakeListener.unregister();
                Logger.info("ShakeListener", "Lockouter shakeListener.stop() ");
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    public final void requestSensorStart(String serviceName) {
        // SENSOR_START is sent only while AppState.isRefreshing is set or background locking is
        // off; otherwise the shake listener stays stopped.
        boolean shouldPost = AppState.getInstance().isRefreshing || !needLockInBackground;
        if (shouldPost) {
            Intent sensorIntent = new Intent("android.intent.action.SENSOR_START");
            // deliver only to this app
            sensorIntent.setPackage(context.getPackageName());
            context.sendBroadcast(sensorIntent);
        }
    }

    public final void handleShake(String className) {
        if (AppInstalledUtil.isCmnPackage(context)) {
            startLockoutActivityForShake(className);
        } else {
            // For verified users no restart broadcast is sent, so after onShake stops the listener
            // it stays stopped.
            if (AppState.getInstance().isVerified) {
                return;
            }
            requestSensorStart(className);
        }
    }

    public void registerReceivers() {
        Logger.info(TAG, "registerReceiver mScreenReceiver.hasRegist:"
                + screenReceiver.registered + ",mSensorStartReceiver.hasRegist:" + sensorStartReceiver.registered);
        // The registered flags keep repeat calls from registering the same receiver again; both
        // screen actions are routed to the one screenReceiver.
        if (!screenReceiver.registered) {
            IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
            IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
            context.registerReceiver(screenReceiver, screenOffFilter);
            context.registerReceiver(screenReceiver, screenOnFilter);
            screenReceiver.registered = true;
        }

        if (!sensorStartReceiver.registered) {
            Logger.info(TAG, "registerReceiver SENSOR_START");
            IntentFilter filterSensorStart = new IntentFilter("android.intent.action.SENSOR_START");
            context.registerReceiver(sensorStartReceiver, filterSensorStart);
            sensorStartReceiver.registered = true;
        }
    }

    /**
     * Called on the timer thread through LockTimerTask; posting moves exitApp onto the handler's
     * thread.
     */
    public final void postLockRunnable() {

            if (uiHandler != null) {
                uiHandler.post(lockRunnable);
            }

    }

    public final void startLockoutActivityForScreenOff() {
        //判断是不是刚解锁完成
        AppState appState = AppState.getInstance();
        boolean isUnlockInActivity = appState.isRefreshing;

        Logger.info(TAG, "startLockoutActivityForCmnScreenOff with unLockInActivity:" + isUnlockInActivity
                + ",needLockinBG:" + needLockInBackground + ",localLogin:" + appState.isReady);

        final String currentActivityName = getTopActivityClassName();

        // Locks only when the app was not just unlocked, background locking is on, and the top
        // activity is not the news, lockout or sign-in screen. A screen-off while one of those is
        // on top does nothing.
        final boolean enableSystemLock = !isUnlockInActivity && needLockInBackground
                && !ActivityStateUtil.isRssActivityName(currentActivityName)
                && !ActivityStateUtil.isLockoutOrSignInName(currentActivityName);
        if (enableSystemLock) {
            pendingIntent = new Intent(context, RssNewsListActivity.class);
            pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppState.getInstance().lastMessage = "screen off";
            context.startActivity(pendingIntent);
        }
    }

    public final void logCysanoScreenOffState() {
        //判断是不是刚解锁完成
        AppState appState = AppState.getInstance();
        boolean isUnlockInActivity = appState.isRefreshing;
        Logger.info(TAG, "startLockoutActivityForCysanoScreenOff with unLockInActivity:"
                + isUnlockInActivity + ",needLockinBG:"
                + needLockInBackground + ",localLogin:"
                + appState.isReady);
    }

    public static boolean setScreenOff(Lockouter lockouter, boolean screenOff) {
        lockouter.screenOff = screenOff;
        return screenOff;
    }

    public static TimerTask setLockTimerTask(Lockouter lockouter, TimerTask lockTimerTask) {
        lockouter.lockTimerTask = lockTimerTask;
        return lockTimerTask;
    }

    public static Timer setLockTimer(Lockouter lockouter, Timer lockTimer) {
        lockouter.lockTimer = lockTimer;
        return lockTimer;
    }

    public static Date setLastShakeTime(Lockouter lockouter, Date lastShakeTime) {
        lockouter.lastShakeTime = lastShakeTime;
        return lastShakeTime;
    }

    /**
     * Only the first task's top activity is used. Returns "" when getRunningTasks throws
     * SecurityException or returns no tasks, so callers' equals checks then match nothing.
     */
    public final String getTopActivityClassName() {
        List<ActivityManager.RunningTaskInfo> tasksInfo = null;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            tasksInfo = am.getRunningTasks(4);
        } catch (SecurityException e) {

        }
        String topActivity = "";
        if (tasksInfo != null && !tasksInfo.isEmpty()) {
            topActivity = tasksInfo.get(0).topActivity.getClassName();
        }
        return topActivity;
    }

    /**
     * From the news screen it opens lockout, or sign-in when AppState.isReady is false, and
     * finishes all collected activities. From lockout or sign-in it pops that screen and opens the
     * news intent. Otherwise it exits if shake-to-close is on, else opens the news screen when
     * allowed. Each path that does not exit records lastShakeTime.
     */
    public final void startLockoutActivityForShake(String className) {
        AppState appState = AppState.getInstance();
        boolean isUnlockInActivity = appState.isRefreshing;
        Logger.info(TAG, "startLockoutActivityForCmnShake with unLockInActivity:"
                + isUnlockInActivity + ",needLockinBG:" + needLockInBackground + ",localLogin:"
                + appState.isReady + ",className:" + className);
        if (ActivityStateUtil.isRssActivityName(className)) {
            Logger.info(TAG, "I am in cmn model " + className + ", and I want switch to kexin model");
            pendingIntent = new Intent(context, LockoutActivity.class);
            if (!appState.isReady) {
                pendingIntent = new Intent(context, SignInActivity.class);
            }
            pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppState.getInstance().lastMessage = "shake";
            context.startActivity(pendingIntent);
            ActivityCollector.getInstance().finishAll();
            lastShakeTime = new Date();
            return;
        } else if (ActivityStateUtil.isLockoutOrSignInName(className)) {
            ActivityStack.getInstance().popActivity(className);
            Intent pendingIntent = RssNewsIntents.getNewsIntent(context);
            if (pendingIntent != null) {
                pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppState.getInstance().lastMessage = "start cmn";
                context.startActivity(pendingIntent);
            }
            lastShakeTime = new Date();
            return;
        }else {
            if (AppState.getInstance().getHelper().shakeToClose) {
                exitApp();
                return;
            }
            // switch to CMN
            final boolean enableSystemLock = (!appState.isReady || !isUnlockInActivity)
                    && needLockInBackground;
            if (enableSystemLock) {
                Intent pendIntent = RssNewsIntents.getNewsIntent(context);
                if (pendIntent != null) {
                    pendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Logger.info(TAG, "it's time to lock screen for shake");
                    AppState.getInstance().lastMessage = "start cmn";
                    context.startActivity(pendIntent);
                }
            }
        }
        lastShakeTime = new Date();
    }

    /**
     * Returns without doing anything while AppState.isLinked is set. Otherwise it disconnects the
     * IM client, clears the AppState flags and data, and stores currentUserId as 0. It then
     * finishes every tracked activity and kills its own process.
     */
    public final void exitApp() {
        if (AppState.getInstance().isLinked) {
            return;
        }
        Logger.info(TAG, "---------------------exit---------------");
        MessageDispatcher.resume();

        // Errors from cancelling notifications are swallowed so the exit sequence continues.
        try {
            if (GenericService.notificationManager != null) {
                GenericService.notificationManager.cancelAll();
            }
        } catch (Exception e) {
        }

        Placeholder placeholder = new Placeholder();
        placeholder.noOp();
        Crashlytics.log("Lockouter disconnect");
        Jucore.getInstance().getClientInstance().Disconnect();

        AppState appState = AppState.getInstance();
        SyveViaUtils.resetRecords(appState.getUserId());
        appState.state = 0;
        appState.isBusy = false;
        appState.isReady = false;
        appState.isInitialized = false;
        appState.isScanning = false;
        appState.isConnected = false;
        appState.cleanAllData(false);

        SettingPrefs.putInt2("currentUserId", 0, context);
        ActivityStack.getInstance().finishAll();
        ActivityCollector.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        //完全退出APP，把isPrimary改为false
        appState.isPrimary = false;
    }

    /**
     * Base for the screen and sensor receivers, where registered records whether this Lockouter
     * has registered it with its context. Being an inner class, subclasses bind the enclosing
     * instance with lockouter.super().
     */
    abstract class RegisteredReceiver extends BroadcastReceiver {
        public boolean registered;
    }
}

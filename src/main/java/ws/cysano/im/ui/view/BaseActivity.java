/*
 * Base activity that tracks itself in a shared stack, restarts an inactivity timer on user input,
 * and reacts to app-wide AppContext state at each lifecycle step. The timer lives in a static
 * handler shared by all subclasses. updateLockTimeout reads the auto-lock minutes into
 * lockTimeoutMillis, and key presses, touch-downs, resetLockTimer and a reset broadcast re-post
 * the lock message with that delay. onResume opens an incoming-call screen when the call state
 * asks for it and marks the app as in the foreground. onStop, while the process runs, launches the
 * app-lock manager and sets the pending-lock flags. exitApp disconnects the client, clears state
 * and kills the process.
 */
package ws.cysano.im.ui.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.broadcast.Lockouter;
import app.core.ActivityCollector;
import app.core.ActivityStack;
import app.core.AppContext;
import app.model.net.CookieKeys;
import app.core.exit.ExitCleanup;
import app.settings.SecuritySettings;
import app.upload.MessageDispatcher;
import app.telvivex.db.SettingPrefs;
import app.perm.PermissionHelper;
import app.applock.AppLockDataManager;
import app.applock.AppLockHelper;
import app.chat.secretary.ui.SecretaryReminder;
import app.syvevia.ui.SyveViaUtils;
import app.util.ActivityStateUtil;
import app.util.Logger;
import app.util.PermissionDialog;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;
import ws.cysano.im.ui.call.ReceiveCallActivity;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class BaseActivity extends Activity {
    /**
     * Message codes for lockHandler; WHAT_EXIT_APP is posted 100 ms after the message dispatcher
     * resumes.
     */
    private static final int WHAT_EXIT_APP = 4;
    public static String tag = "BaseActivity";
    public KexinApp app;
    /**
     * Static, so it reflects the last BaseActivity of any subclass to resume or pause; onPause
     * leaves it true while the keyguard is up.
     */
    public static boolean resumed;
    /**
     * Inactivity delay in milliseconds; while it is 0, no path re-posts the lock message.
     */
    public static long lockTimeoutMillis;
    public boolean initialized = false;
    public PermissionHelper permissionHelper;
    /**
     * One handler shared by every instance, so a pending lock message outlives switches between
     * activities.
     */
    public static Handler lockHandler = new LockTimerHandler();
    public static boolean lockScreenEnabled;

    public BaseActivity() {
        permissionHelper = PermissionHelper.getInstance();
    }

    public static String getTag() {
        return tag;
    }

    public static void exitAppFromMessage() {
        BaseActivity.exitApp();
    }

    public static long getLockTimeoutMillis() {
        return lockTimeoutMillis;
    }
    public static void exitApp() {
        AppContext appContext = AppContext.getInstance();
        // While an app lock is active, exit returns at once and does nothing.
        if (appContext.isAppLock) return;
        IClientInstance mClientObject = Jucore.getInstance().getClientInstance();
        Logger.info(BaseActivity.getTag(), "exit app");
        // A failure while cancelling notifications is swallowed so the rest of the shutdown still
        // runs.
        try {
            if (GenericService.notificationManager != null) {
                GenericService.notificationManager.cancelAll();
            }
        } catch (Exception e) {

        }
        new ExitCleanup().execute();
        SyveViaUtils.decodeName(appContext.getUserId());
        Crashlytics.log("BaseActivity Disconnect");
        // The client disconnects before the state flags and cached data are cleared, and both
        // activity registries are finished before the process is killed.
        mClientObject.Disconnect();
        appContext.state = 0;
        appContext.isBusy = false;
        appContext.isReady = false;
        appContext.isInitialized = false;
        appContext.isScanning = false;
        appContext.isConnected = false;
        appContext.cleanAllData(false);
        SettingPrefs.setInt2("currentUserId", 0, appContext.getContext());

        ActivityStack.getInstance().finishAll();
        ActivityCollector.getInstance().finishAll();

        Crashlytics.log("BaseActivity destory client Instance");
        android.os.Process.killProcess(android.os.Process.myPid());

        appContext.isPrimary = false;
    }

    /**
     * Restarts the countdown only when a timeout is set; removing first keeps at most one lock
     * message pending.
     */
    public static void resetLockTimer() {
        if (lockTimeoutMillis > 0) {
            lockHandler.removeMessages(WHAT_LOCK_APP);
            lockHandler.sendEmptyMessageDelayed(WHAT_LOCK_APP, lockTimeoutMillis);
        }
    }

    public static void updateLockTimeout() {
        SecuritySettings param = AppContext.getInstance().getHelper();
        if (param != null && param.autoLockTime > 0) {
            Logger.info(BaseActivity.getTag(), "setLockScreen, reset time " + param.autoLockTime);
            // Minutes to milliseconds: an autoLockTime of 5 gives 5 * 60 * 1000 = 300000 ms.
            lockTimeoutMillis = param.autoLockTime * 60 * 1000;
            lockHandler.removeMessages(WHAT_LOCK_APP);
            lockHandler.sendEmptyMessageDelayed(WHAT_LOCK_APP, lockTimeoutMillis);
        } else {
            // A missing settings object or a non-positive time turns the timer off and drops any
            // pending lock message.
            Logger.info(BaseActivity.getTag(), "setLockScreen, reset time never");
            lockTimeoutMillis = 0;
            lockHandler.removeMessages(WHAT_LOCK_APP);
        }
    }

    // ---------------Permission Mgr Helpers----------------------------------------------------------------------

    public void checkPermissions(String[] permissions, PermissionDialog.TaskCallback callback) {
        // Only the denied permissions go into the guide dialog, which gets the callback; with none
        // denied, the callback runs at once on this thread.
        List<String> deniedPermissions = permissionHelper.listDeniedPermissions(this, permissions);
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            PermissionDialog dialog = new PermissionDialog(this, deniedPermissions, callback);
            dialog.show();
            GaReporter.logEventIfNotNull(this, "permission", "permission_show_guide_in_setuppasswordview_or_firstloginview", null, 0L);
        } else {
            callback.run();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event restarts the countdown, whereas touches restart it only on ACTION_DOWN,
        // so a drag counts once.
        if (lockTimeoutMillis > 0) {
            lockHandler.removeMessages(WHAT_LOCK_APP);
            lockHandler.sendEmptyMessageDelayed(WHAT_LOCK_APP, lockTimeoutMillis);
        }
        // Exceptions thrown by framework dispatch are caught and reported as not handled.
        try {
            return super.dispatchKeyEvent(event);
        } catch (Exception exp) {
            return false;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (lockTimeoutMillis > 0 && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lockHandler.removeMessages(WHAT_LOCK_APP);
            lockHandler.sendEmptyMessageDelayed(WHAT_LOCK_APP, lockTimeoutMillis);
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        }
    }

    /**
     * Ready only when onCreate has obtained the application object and the static client flag is
     * set.
     */
    public boolean isAppReady() {
        if (app != null) {
            return KexinApp.clientReady;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("#### UI SWITCH #### onCreate", this.getLocalClassName() + "," + this.getPackageName());
        app = (KexinApp) getApplication();
        // Without a ready client, any activity whose name lacks WelcomeActivity finishes, but
        // execution continues: receivers are still registered and the stack entry added, which
        // keeps onDestroy's unregister and remove balanced.
        if (!KexinApp.clientReady && !this.getLocalClassName().contains("WelcomeActivity")) {
            Logger.info("finished cause no initialization!", this.getLocalClassName());
            finish();
        }
        AppContext appContext = AppContext.getInstance();
        // An activity opened from a notification closes itself when AppContext reports
        // isConnected.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            if (appContext.isConnected) {
                finish();
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SENSOR_START");
        filter.addAction("android.intent.action.RESET_SCREEN_LOCK_TIMER");
        // The same receiver is registered under both filters; it acts only on the two timer
        // actions, so the prize action reaches it with no effect.
        IntentFilter prizeFilter = new IntentFilter("action_friend_get_prize_msg");
        registerReceiver(lockReceiver, prizeFilter);
        registerReceiver(lockReceiver, filter);

        ActivityStack.getInstance().add(this);
    }

    @Override
    public void onDestroy() {
        Logger.info("#### UI SWITCH #### onDestroy", this.getLocalClassName() + "," + this.getPackageName());
        ActivityStack.getInstance().remove(this);
        unregisterReceiver(this.lockReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("#### UI SWITCH #### onPause", this.getLocalClassName() + "," + this.getPackageName());
        // While the keyguard is showing, the resumed flag stays set, so locking the screen alone
        // does not mark the app as backgrounded.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isKeyguard = km.inKeyguardRestrictedInputMode();
        if (isKeyguard) {
            Logger.info(BaseActivity.tag, "keyguard now");
        } else {
            BaseActivity.resumed = false;
        }
    }

    /**
     * Not calling super means the framework stores no view or fragment state for this activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the shared helper that issued the request, so the callback passed to
        // requestPermission receives them.
        permissionHelper.handleRequestResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("#### UI SWITCH #### onResume ", this.getLocalClassName() + "," + this.getPackageName());
        // Every activity except the sign-in screen clears the lock redirect that onStop sets.
        if (!this.getLocalClassName().endsWith("SignInActivity")) {
            AppContext.lockRedirectPending = false;
        }
        AppContext appContext = AppContext.getInstance();
        SecuritySettings helper = appContext.getHelper();
        if (appContext.getSettings().callState != 0) {
            // 1: incoming call, 2: incoming private number call
            if (1 == appContext.getSettings().callState) {
                Intent intent = new Intent(this, ReceiveCallActivity.class);
                // The normal call screen opens only when currentFriend is set; otherwise only a
                // log line is written. Non-zero states other than 1 and 2 open nothing.
                Friend friend = appContext.currentFriend;
                if (friend == null) {
                    Logger.info(BaseActivity.tag, "KexinData.getInstance().callFriend is null");
                } else {
                    friend.printInfo();
                    intent.putExtra("friend", friend);
                    intent.putExtra("notification", appContext.isPrivacy);
                    intent.putExtra("callLog", appContext.callLog);
                    // NEW_TASK with BROUGHT_TO_FRONT and EXCLUDE_FROM_RECENTS puts the call screen
                    // in front without adding a recents entry.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                }
            } else if (2 == appContext.getSettings().callState) {
                Intent intent = new Intent(this, PrivateReceiveCallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("launchState", appContext.locale);
                startActivity(intent);
            }
        } else {
            Logger.info("baselock", (this.getLocalClassName() + " Lockouter.isInBackground:" + Lockouter.lockPending + ",kexinData.unLockInActivity:" + appContext.isRefreshing + ",kexinData.isLocked:" + appContext.isConnected + ",security.autoLockInBackground:" + (helper == null ? null : helper.autoLockInBackground) + ",kexinData.inRegisting:" + appContext.isVerified + ",KexinData.getInstance().isBackLocked:" + AppContext.getInstance().isScanning));
        }
        // Runs on every resume, including one that just launched a call screen: the app is marked
        // foreground and any background lock pending from onStop is cancelled.
        BaseActivity.resumed = true;
        appContext.isScanning = false;
        appContext.isAwaiting = true;
        Lockouter.lockPending = false;
   }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("#### UI SWITCH #### onStart", this.getLocalClassName() + "," + this.getPackageName());
        GaReporter.reportActivity(BaseActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("#### UI SWITCH #### onStop", this.getLocalClassName() + "," + this.getPackageName());
        GaReporter.onActivityStarted(BaseActivity.this);
        // directLogin is cleared whenever any BaseActivity stops.
        SettingPrefs.setBoolean2("directLogin", false, BaseActivity.this);

        // Everything below runs only while ActivityStateUtil reports the process as running.
        if (ActivityStateUtil.isAppProcessRunning(this, BaseActivity.tag)) {
            // When the app is ready but the account is not logged in, a cloud exception broadcast
            // is sent carrying the current cloud action type and state 8.
            if (AppContext.getInstance().isReady && !AppContext.getInstance().getAccount().isLoggedIn(this)) {
                Bundle bundle = new Bundle();
                bundle.putInt("cloud_action", CookieKeys.cloudActionType);
                bundle.putInt("cloud_action_state", 8);
                BroadcastActions.sendBroadcastWithBundle("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION", this, bundle);
            }
            if (!AppContext.getInstance().isVerified) {
                SecretaryReminder.doNothing();
            }
            // Secretary setup runs once: after the root check it is marked enabled, so later stops
            // skip this block.
            if (!AppLockDataManager.isSecretaryEnabled(BaseActivity.this)) {
                AppLockHelper.isRootCheckPassed(BaseActivity.this);
                AppLockDataManager.setSecretaryEnabled(BaseActivity.this, true);
            }
            // The app-lock manager launches on every qualifying stop; lockRedirectPending stays
            // set until a resume outside the sign-in screen clears it.
            AppLockManagerActivity.launch(BaseActivity.this);
            AppContext.lockRedirectPending = true;
            if (Lockouter.needLockInBackground) {
                Lockouter.lockPending = true;
            }
            // isAwaiting ends up false unless lockOnStop is set.
            AppContext.getInstance().isAwaiting = false;
            if (AppContext.getInstance().getSettings().lockOnStop) {
                AppContext.getInstance().isAwaiting = true;
            }
        }
    }

    public void updateLockScreen() {
        BaseActivity.updateLockTimeout();
    }

    /**
     * Each activity registers and unregisters its own receiver instance, but the receiver only
     * touches the static timer state.
     */
    public BroadcastReceiver lockReceiver = new LockScreenReceiver();

    public static final class LockScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.SENSOR_START")) {
                updateLockTimeout();
            } else if (action.equals("android.intent.action.RESET_SCREEN_LOCK_TIMER")) {
                // The reset broadcast restarts the countdown the same way user input does, and
                // only when a timeout is set.
                if (getLockTimeoutMillis() > 0) {
                    lockHandler.removeMessages(WHAT_LOCK_APP);
                    lockHandler.sendEmptyMessageDelayed(WHAT_LOCK_APP, getLockTimeoutMillis());
                }
            }
        }
    }

    public boolean requestPermission(String dialogTitle, String dialogMessage, boolean showDialog, String[] permissions,
                                     PermissionHelper.ResultCallback onPermissionResult) {
        // Returns true when nothing is denied so the caller can go on at once; otherwise it starts
        // the request and returns false, leaving the outcome to the callback.
        if (PermissionHelper.hasDeniedPermission(this, permissions)) {
            permissionHelper.request(dialogTitle, this, dialogMessage, showDialog, permissions, onPermissionResult);
            return false;
        } else {
            return true;
        }
    }

    private final static int WHAT_LOCK_APP = 3;
    private final static int WHAT_RESUME_MESSAGE_DISPATCHER = 20;

    private static final class LockTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOCK_APP:
                    break;
                // Resumes message dispatch only while the process runs, then schedules exit 100 ms
                // later through the same handler.
                case WHAT_RESUME_MESSAGE_DISPATCHER:
                    if (ActivityStateUtil.isAppProcessRunning(AppContext.getInstance().getContext(), getTag())) {
                        MessageDispatcher.resume();
                        lockHandler.sendEmptyMessageDelayed(WHAT_EXIT_APP, 100);
                    }
                    break;
                case WHAT_EXIT_APP:
                    // Exit goes through exitApp, so it is skipped while an app lock is active.
                    exitAppFromMessage();
                    break;
            }
        }
    }
}

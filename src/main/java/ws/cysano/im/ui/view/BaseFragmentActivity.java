/*
 * FragmentActivity base with its own lock timer. lockTimeout is static and shared, while each
 * instance owns a handler and a screen-lock receiver created in the constructor.
 * refreshLockTimeout turns the auto-lock minutes into milliseconds and posts message 3; every key
 * event and every touch event re-posts it while the timeout is positive. The lifecycle follows
 * BaseActivity's: onCreate finishes uninitialized activities before registering anything, onResume
 * opens the incoming-call screen and clears the pending-lock flags, and onStop, while the process
 * runs, sets the lock redirect and lock-pending flags.
 */
package ws.cysano.im.ui.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.SoftReference;

import app.analytics.GaReporter;
import app.broadcast.Lockouter;
import app.core.ActivityStack;
import app.core.AppContext;
import app.settings.SecuritySettings;
import app.chat.secretary.ui.SecretaryReminder;
import app.ui.dialog2.ScreenLockReceiver;
import app.util.ActivityStateUtil;
import app.util.Logger;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.call.ReceiveCallActivity;

public class BaseFragmentActivity extends FragmentActivity {
    public KexinApp app;
    /**
     * Static milliseconds; stays 0 until refreshLockTimeout finds a positive setting, and nothing
     * in this class sets it back to 0.
     */
    public static long lockTimeout;
    /**
     * Kept per instance, unlike BaseActivity's static flag.
     */
    public boolean resumed;
    /**
     * Set in onCreate only after the initialization check passes; onDestroy relies on it to
     * unregister only a receiver that was registered.
     */
    public Activity currentActivity;
    public static String TAG="BaseFragmentActivity";

    public Handler handler;
    public BroadcastReceiver screenReceiver;
    public String classNameCache;

    public static long getLockTimeout() {
        return lockTimeout;
    }

    public static Handler getHandler(BaseFragmentActivity act) {
        return act.handler;
    }

    public BaseFragmentActivity() {
        this.currentActivity = null;
        this.resumed = false;
        handler = new WeakActivityHandler(this);
        screenReceiver = new ScreenLockReceiver(this);
    }

    /**
     * Caches getLocalClassName after the first call, since onResume checks it twice.
     */
    public final String getCachedClassName() {
        if (classNameCache == null) {
            classNameCache = this.getLocalClassName();
        }
        return classNameCache;
    }

    public void refreshLockTimeout() {
        SecuritySettings param = AppContext.getInstance().getHelper();
        if (param != null && param.autoLockTime > 0) {
            // Minutes to milliseconds: 2 gives 120000. Unlike BaseActivity.updateLockTimeout, a
            // missing or zero setting leaves the old timeout and any pending message as they were.
            lockTimeout = 60 * 1000 * param.autoLockTime;
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, lockTimeout);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (BaseFragmentActivity.lockTimeout > 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, BaseFragmentActivity.lockTimeout);
        }
        try {
            return super.dispatchKeyEvent(event);
        } catch (Exception exp) {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Unlike BaseActivity, any touch event restarts the timer, not only ACTION_DOWN, and only
        // IllegalArgumentException is caught during dispatch.
        if (lockTimeout > 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, lockTimeout);
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info("#### UI SWITCH #### onCreate", this.getLocalClassName());
        this.app = (KexinApp) getApplication();

        // WelcomeActivity and FirstGuideActivity may start before the client is ready; any other
        // activity finishes and returns before registering, leaving currentActivity null.
        if (!KexinApp.clientReady && !this.getLocalClassName().contains("WelcomeActivity")
                && !this.getLocalClassName().contains("FirstGuideActivity")) {
            Logger.info("finished cause no initialization!", this.getLocalClassName());
            finish();
            return;
        }

        AppContext appContext = AppContext.getInstance();

        // A notification launch finishes when already connected, but the code below still runs, so
        // the receiver is registered and later unregistered.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            if (appContext.isConnected) finish();
            ;
        }

        this.currentActivity = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SENSOR_START");
        filter.addAction("android.intent.action.RESET_SCREEN_LOCK_TIMER");
        registerReceiver(screenReceiver, filter);

        ActivityStack.getInstance().add(this);
    }

    @Override
    public void onDestroy() {
        Logger.info("#### UI SWITCH #### onDestroy", this.getLocalClassName());
        ActivityStack.getInstance().remove(this);
        if (this.currentActivity != null) unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("#### UI SWITCH #### onPause", this.getLocalClassName());
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isKeyguard = km.inKeyguardRestrictedInputMode();
        // While the keyguard is showing, resumed stays true, so a screen lock alone does not count
        // as leaving.
        if (isKeyguard) {
            Logger.info(TAG, "keyguard now");
        } else {
            BaseFragmentActivity.this.resumed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("#### UI SWITCH #### onResume ", this.getLocalClassName());
        // The sign-in and main screens keep a pending lock redirect; every other screen clears it.
        if (!this.getCachedClassName().endsWith("SignInActivity") && !getCachedClassName().endsWith("MainActivity")) {
            AppContext.lockRedirectPending = false;
        }
        AppContext appContext = AppContext.getInstance();
        SecuritySettings helper = appContext.getHelper();

        // Unlike BaseActivity, the call screen opens even with no current friend, passing null as
        // the friend extra and false for notification.
        if (appContext.getSettings().incomingCall) {
            Intent intent = new Intent(this, ReceiveCallActivity.class);
            Friend currentCallFriend = AppContext.getInstance().currentFriend;
            if(currentCallFriend==null) {
                Logger.info(TAG, "KexinData.getInstance().callFriend is null");
            } else {
                currentCallFriend.printInfo();
            }
            intent.putExtra("friend", currentCallFriend);
            intent.putExtra("notification", false);
            intent.putExtra("callLog", AppContext.getInstance().callLog);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            this.startActivity(intent);
        }
        this.resumed = true;
        appContext.isScanning = false;
        appContext.isAwaiting = true;
        Lockouter.lockPending = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A fixed entry is added so the saved bundle is never empty before super writes the
        // framework state.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        Logger.info("onSaveInstanceState", this.getLocalClassName());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.info("#### UI SWITCH #### onStart", this.getLocalClassName());
        GaReporter.reportActivity(BaseFragmentActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("#### UI SWITCH #### onStop", this.getLocalClassName());
        GaReporter.onActivityStarted(BaseFragmentActivity.this);

        // Same background handling as BaseActivity.onStop but without launching the app-lock
        // manager; isAwaiting ends false unless lockOnStop is set.
        if (ActivityStateUtil.isAppProcessRunning(this, TAG)) {
            SecretaryReminder.doNothing();

            AppContext.lockRedirectPending = true;

            if (Lockouter.needLockInBackground) {
                Lockouter.lockPending = true;
            }
            AppContext.getInstance().isAwaiting = false;
            if (AppContext.getInstance().getSettings().lockOnStop) {
                AppContext.getInstance().isAwaiting = true;
            }
        }
    }

    /**
     * Holds the activity through a SoftReference, so a queued message does not keep it strongly
     * reachable.
     */
    private static final class WeakActivityHandler extends Handler {
        public SoftReference<BaseFragmentActivity> activityRef;

        public WeakActivityHandler(BaseFragmentActivity activity) {
            activityRef = new SoftReference<BaseFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    }
}

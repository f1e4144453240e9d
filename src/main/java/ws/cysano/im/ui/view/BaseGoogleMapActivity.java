/*
 * Base FragmentActivity for map screens that runs an inactivity auto-lock timer and tracks lock
 * and incoming-call state across the lifecycle. scheduleLock reads the configured lock time and
 * posts message 3 to the shared static handler. From then on, every key or touch event removes
 * that message and posts it again, so it arrives only after a full interval with no input.
 * onCreate registers a receiver for the sensor-start broadcast and adds the activity to
 * ActivityStack, and onDestroy undoes both. onResume reopens a pending incoming call screen and
 * clears Lockouter.lockPending, which onStop may set again.
 */
package ws.cysano.im.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.broadcast.Lockouter;
import app.core.ActivityStack;
import app.core.AppState;
import app.settings.SecuritySettings;
import app.perm.PermissionHelper;
import app.ui.dialog2.IdleHandlerOne;
import app.ui.dialog2.MapSensorReceiver;
import app.util.ActivityStateUtil;
import app.util.Logger;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.call.ReceiveCallActivity;

public class BaseGoogleMapActivity extends FragmentActivity {
    public static String TAG = "BaseGoogleMapActivity";
    /**
     * Static, so every instance of this class shares one handler, and each reschedule removes any
     * queued message 3 before posting a new one.
     */
    public static Handler lockHandler = new IdleHandlerOne(); // use this handler to trigger lock
    /**
     * Stays 0 until scheduleLock sees a positive autoLockTime, and while it is 0 the dispatch
     * methods leave the handler alone. scheduleLock never resets it, so a later non-positive
     * setting keeps the old delay.
     */
    public static long lockTimeMs = 0;  // the delay time between autolock
    public static Activity currentActivity = null; // most recently created instance
    public boolean lostFocus = false;
    public PermissionHelper permissionManager = PermissionHelper.getInstance();
    public BroadcastReceiver sensorReceiver = new MapSensorReceiver(this);

    public KexinApp app;

    public static String getTag() {
        return TAG;
    }

    public void scheduleLock() {
        Logger.error(TAG, "setlock=====" + lockTimeMs);
        SecuritySettings security = AppState.getInstance().getHelper();
        if (security != null) {
            int autoLockTime = security.autoLockTime;
            if (autoLockTime > 0) {
                // Converts minutes to milliseconds: autoLockTime 5 gives 60 * 1000 * 5 = 300000
                // ms. The product is computed in int and only then widened to long.
                lockTimeMs = 60 * 1000 * autoLockTime;
                // message 3 is the lock-time event
                lockHandler.removeMessages(3);
                lockHandler.sendEmptyMessageDelayed(3, lockTimeMs);
                Logger.error("TAG", "send WHAT_LOCK_TIME event");
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Restarts the countdown on each key event, so the lock message arrives only after
        // lockTimeMs of no input. The event itself is passed on unchanged.
        if (lockTimeMs > 0) {
            lockHandler.removeMessages(3);
            lockHandler.sendEmptyMessageDelayed(3, lockTimeMs);
            Logger.error("TAG", "send WHAT_LOCK_TIME event");
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Restarts the countdown in the same way as for key events, so any touch also counts as
        // activity.
        if (lockTimeMs > 0) {
            lockHandler.removeMessages(3);
            lockHandler.sendEmptyMessageDelayed(3, lockTimeMs);
            Logger.error("TAG", "send WHAT_LOCK_TIME event");
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.error(TAG, "Base Google map activity create");
        app = (KexinApp) getApplication();

        String localClassName = getLocalClassName();
        // Only WelcomeActivity may open before the client is ready. finish() does not return
        // early, so the registration and the ActivityStack add below still run, and onDestroy
        // undoes them later.
        if (!KexinApp.clientReady && !localClassName.contains("WelcomeActivity")) {
            Logger.info("finished cause no initialization!", localClassName);
            finish();
        }

        // Static and overwritten by each onCreate, so it points at the newest instance and is not
        // cleared when that instance is destroyed.
        currentActivity = this;

        IntentFilter sensorFilter = new IntentFilter("android.intent.action.SENSOR_START");
        registerReceiver(sensorReceiver, sensorFilter);
        ActivityStack.getInstance().add(this);
    }

    @Override
    public void onDestroy() {
        // Reverses onCreate. The unregister pairs with the registration that onCreate performs on
        // every path, including the finish() path.
        ActivityStack.getInstance().remove(this);
        Logger.error(TAG, "Base Google map activity destroy");
        unregisterReceiver(sensorReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.handleRequestResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppState kexinData = AppState.getInstance();
        SecuritySettings security = kexinData.getHelper();

        // The friend and callLog extras come from AppState, and notification is always true here.
        if(kexinData.getSettings().hasIncomingCall) {
            Intent intent = new Intent(this, ReceiveCallActivity.class);
            // resume a pending incoming call
            intent.putExtra("friend", AppState.getInstance().currentFriend);
            intent.putExtra("notification", true);
            intent.putExtra("callLog", AppState.getInstance().callLog);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }

        // Runs whether or not a call screen was started, so returning to this screen always clears
        // a pending background lock.
        AppState.getInstance().isScanning = false;
        Lockouter.lockPending = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marks a lock as pending when the process check for "MainActivity" reports true. The
        // onResume of each of the three base activities clears the flag again.
        if(ActivityStateUtil.isAppProcessRunning(this, "MainActivity")) {
            Lockouter.lockPending = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // lostFocus is simply the inverse of hasFocus.
        lostFocus = hasFocus ? false : true;
        super.onWindowFocusChanged(hasFocus);
    }
}

/*
 * Plain Activity base for map screens with the same inactivity lock timer, lifecycle bookkeeping
 * and incoming-call resume as BaseGoogleMapActivity. It uses IdleHandlerTwo and LockTimerReceiver,
 * and it has no permission handling and no client-ready check in onCreate. scheduleLock posts
 * message 3 after the configured number of minutes, and every key or touch event restarts the
 * delay. Its static handler, delay and current instance are separate from those of the other map
 * base class.
 */
package ws.cysano.im.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.broadcast.Lockouter;
import app.core.ActivityStack;
import app.core.AppState;
import app.settings.SecuritySettings;
import app.ui.dialog2.IdleHandlerTwo;
import app.ui.dialog2.LockTimerReceiver;
import app.util.ActivityStateUtil;
import app.util.Logger;

import ws.cysano.im.ui.call.ReceiveCallActivity;

public class BaseMapActivity extends Activity {
    public static String TAG = "BaseMapActivity" ;
    public boolean lostFocus = false;
    /**
     * Static, so every instance shares it, and each reschedule removes any queued message 3 before
     * posting again.
     */
    public static Handler lockHandler = new IdleHandlerTwo(); // use this handler to trigger lock
    /**
     * While it is 0 no timer is running, and the dispatch methods skip rescheduling.
     */
    public static long lockTimeMs = 0;  // the delay time between autolock
    public static Activity currentActivity = null; // most recently created instance

    public BroadcastReceiver sensorReceiver = new LockTimerReceiver(this);

    public void scheduleLock(){
        Logger.error(TAG, "setlock=====" + lockTimeMs);
        SecuritySettings security = AppState.getInstance().getHelper();
        if(security!=null){
            int autoLockTime = security.autoLockTime;
            if(autoLockTime>0){
                // autoLockTime 2 gives 60 * 1000 * 2 = 120000 ms. A non-positive setting leaves
                // lockTimeMs and the queue unchanged.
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
        // Each key event pushes the lock back by a full lockTimeMs.
        if (lockTimeMs > 0) {
            lockHandler.removeMessages(3);
            lockHandler.sendEmptyMessageDelayed(3, lockTimeMs);
            Logger.error("TAG", "send WHAT_LOCK_TIME event");
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events restart the countdown in the same way.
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
        Logger.error(TAG,"Base baidu map activity create");
        // Not cleared in onDestroy, so it keeps the last created instance.
        currentActivity = this;

        IntentFilter sensorFilter = new IntentFilter("android.intent.action.SENSOR_START");
        registerReceiver(sensorReceiver, sensorFilter);
        ActivityStack.getInstance().add(this);
    }

    @Override
    public void onDestroy() {
        ActivityStack.getInstance().remove(this);
        Logger.error(TAG,"Base baidu map activity destroy");
        // Pairs with the registration in onCreate, which runs for every instance.
        unregisterReceiver(sensorReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppState kexinData = AppState.getInstance();
        SecuritySettings security = kexinData.getHelper();

        // notification is always true for this launch.
        if(kexinData.getSettings().hasIncomingCall) {
            Intent intent = new Intent(this, ReceiveCallActivity.class);
            // resume a pending incoming call
            intent.putExtra("friend", AppState.getInstance().currentFriend);
            intent.putExtra("notification", true);
            intent.putExtra("callLog", AppState.getInstance().callLog);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }

        AppState.getInstance().isScanning = false;
        // Cleared on every resume, and onStop may set it again.
        Lockouter.lockPending = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if(ActivityStateUtil.isAppProcessRunning(this, "MainActivity")) {
            Lockouter.lockPending = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // lostFocus tracks the inverse of hasFocus.
        lostFocus = hasFocus? false: true;
        super.onWindowFocusChanged(hasFocus);
    }
}

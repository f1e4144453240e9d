/*
 * Reacts to a shake on the lockout screen. Outside the Cmn package it reveals the unlock layout
 * and, for a strong password, shows the soft keyboard through a one-shot timer that runs
 * LockoutTimerTask. It then unregisters the lock task's shake listening.
 */
package app.lock.listeners;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import app.shake.ShakeCallback;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import ws.cysano.im.ui.others.LockoutActivity;

public class LockoutShakeListener implements ShakeCallback {

    public final LockoutActivity.LockoutHandler callback;
    public final LockoutActivity activity;

    public LockoutShakeListener(LockoutActivity.LockoutHandler callback, LockoutActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onShake() {
        // Nothing at all happens when this process check reports true.
        if(ActivityStateUtil.isAppProcessRunning(activity, "Lockout_OnShake")) {
            return;
        }
        if (!AppInstalledUtil.isCmnPackage(activity)) {
            LockoutActivity.getUnlockLayout(activity).setVisibility(View.VISIBLE);
            if (LockoutActivity.isStrongPassword(activity)) {
                // 如果是强密码 晃动弹出软键盘
                final Timer timer = new Timer();
                final LockoutTimerTask task = new LockoutTimerTask(this);
                // The wrapper runs the keyboard task after 100 ms and cancels the timer in
                // finally, so the timer thread ends even if showing the keyboard throws.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            timer.cancel();
                        }
                    }
                }, 100L);
            }
            // Set only outside the Cmn package, together with making the unlock layout visible.
            activity.pswVisible = true;
        }
        // The shake sensor is released once it is listening, and never in the Cmn package.
        if (LockoutActivity.getLockTask(activity).listening && !AppInstalledUtil.isCmnPackage(activity)) {
            LockoutActivity.getLockTask(activity).unregister();
        }
    }
}

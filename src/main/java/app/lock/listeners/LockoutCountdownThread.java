/*
 * Background thread that waits out the lockout period one second at a time, then dismisses the
 * activity's loading dialog if it is still showing.
 */
package app.lock.listeners;

import ws.cysano.im.ui.others.LockoutActivity;

public class LockoutCountdownThread extends Thread {

    public final LockoutActivity.LockoutHandler holder;
    public final LockoutActivity activity;

    public LockoutCountdownThread(LockoutActivity.LockoutHandler holder, LockoutActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void run() {
        // time out process
        for (int count = 0; count < LockoutActivity.getLastLoginTime(activity); count++) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (LockoutActivity.getLoadingDialog(activity) != null) {
            if (LockoutActivity.getLoadingDialog(activity).isShowing()) {
                LockoutActivity.getLoadingDialog(activity).dismiss();
            }
        }
    }
}

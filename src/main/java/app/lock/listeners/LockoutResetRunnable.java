/*
 * UI-thread step posted by LockoutResetTask that undoes the keypad's hide key: it stores the
 * strong-password setting as false and shows the number grid again.
 */
package app.lock.listeners;

import android.view.View;

import app.telvivex.db.SettingDatabase;
import ws.cysano.im.ui.others.LockoutActivity;

public class LockoutResetRunnable implements Runnable {
    public final LockoutResetTask task;

    public LockoutResetRunnable(LockoutResetTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SettingDatabase.saveSetting("StrongPassword", false, task.activity);
        LockoutActivity.getNumberGrid(task.activity).setVisibility(View.VISIBLE);
    }
}

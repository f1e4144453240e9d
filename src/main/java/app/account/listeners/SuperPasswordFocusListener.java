/*
 * On click, focuses the super password field and shows its keyboard 100 ms later through
 * SuperPasswordCheckTask.
 */
package app.account.listeners;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;

/**
 * Click listener for password input field
 * Focuses the field and shows the keyboard shortly after
 */
public class SuperPasswordFocusListener implements View.OnClickListener {
    public final SetSuperPasswordActivity activity;

    public SuperPasswordFocusListener(SetSuperPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetSuperPasswordActivity.getPasswordEdit(activity).requestFocus();
        final Timer timer = new Timer();
        // A Timer runs its tasks one at a time on a single thread. So the cancel task at 101 ms
        // only runs after the keyboard task, and it then ends the timer thread.
        timer.schedule(new SuperPasswordCheckTask(this), 100L);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, 101L);
    }
}

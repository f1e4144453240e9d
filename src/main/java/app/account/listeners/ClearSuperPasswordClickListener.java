/*
 * Empties and focuses the confirmation field of the super password screen, then after 100 ms shows
 * the soft keyboard for it through ClearSuperPasswordTask on a one-shot Timer.
 */
package app.account.listeners;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;

/**
 * Click listener for clear EditText
 */
public class ClearSuperPasswordClickListener implements View.OnClickListener {
    public final SetSuperPasswordActivity activity;

    public ClearSuperPasswordClickListener(SetSuperPasswordActivity activity) {
        this.activity = activity;
    }

    /**
     * The Timer runs the task on its own background thread, and a new Timer is made on each click.
     * Cancelling in the finally block ends that thread even if showing the keyboard throws.
     */
    @Override
    public void onClick(View v) {
        SetSuperPasswordActivity.getConfirmEdit(activity).setText("");
        SetSuperPasswordActivity.getConfirmEdit(activity).requestFocus();
        final Timer timer = new Timer();
        final ClearSuperPasswordTask task = new ClearSuperPasswordTask(this);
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
}

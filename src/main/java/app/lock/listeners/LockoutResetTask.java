package app.lock.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.others.LockoutActivity;

// shows the number grid again on the UI thread
public class LockoutResetTask extends TimerTask {
    public final LockoutActivity activity;

    public LockoutResetTask(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new LockoutResetRunnable(this));
    }
}

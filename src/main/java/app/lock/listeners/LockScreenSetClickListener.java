package app.lock.listeners;

import android.os.Handler;
import android.view.View;

import app.telvivex.db.LockScreenTable;
import ws.cysano.im.ui.others.LockScreenSetActivity;

// Anonymous View.OnClickListener for LockScreenSetActivity. Resets the lock
// screen data to the default images, updates the view and posts a delayed task.
public class LockScreenSetClickListener implements View.OnClickListener {

    public final LockScreenSetActivity activity;

    public LockScreenSetClickListener(LockScreenSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Deletes before inserting, so the table ends up holding only the default images.
        LockScreenTable.deleteAllLockScreenData(activity);
        LockScreenTable.insertDefaultImages(activity);
        LockScreenSetActivity.refreshView(activity);
        // Runs LockScreenResetRunnable 500 ms later on the current thread's looper.
        new Handler().postDelayed(new LockScreenResetRunnable(this), 500);
    }
}

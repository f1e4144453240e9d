package app.lock.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.util.ActivityStateUtil;
import ws.cysano.im.ui.others.LockoutActivity;

// Anonymous BroadcastReceiver in LockoutActivity. Finishes the activity on the
// close action; calls releaseCamera on an online message when the check fails.
public class LockoutExitReceiver extends BroadcastReceiver {

    public final LockoutActivity activity;

    public LockoutExitReceiver(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.actionCloseLockouter.equals(intent.getAction())) {
            activity.finish();
        }
        // Two separate checks, but an intent has one action, so at most one branch runs.
        if (BroadcastActions.actionOnlineMsg.equals(intent.getAction())) {
            // The camera is released only when the process check for "LockoutActivity" returns
            // false.
            if (!ActivityStateUtil.isAppProcessRunning(context, "LockoutActivity")) {
                LockoutActivity.runReleaseCameraView(activity);
            }
        }
    }
}

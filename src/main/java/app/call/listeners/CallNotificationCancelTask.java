/*
 * Timer task that, when it fires, removes the notification with id 11 from the given
 * NotificationManager and then cancels its own Timer.
 */
package app.call.listeners;

import android.app.NotificationManager;

import java.util.Timer;
import java.util.TimerTask;

import ws.cysano.im.ui.call.CallMsgManage;

public class CallNotificationCancelTask extends TimerTask {
    public final NotificationManager notificationManager;
    public final Timer timer;
    public final CallMsgManage callMsgManage;

    public CallNotificationCancelTask(CallMsgManage callMsgManage, NotificationManager notificationManager, Timer timer) {
        this.callMsgManage = callMsgManage;
        this.notificationManager = notificationManager;
        this.timer = timer;
    }

    @Override
    public void run() {
        notificationManager.cancel(11);
        // Cancelling the Timer also discards any other tasks still queued on it; the task that is
        // running now completes normally.
        timer.cancel();
    }
}

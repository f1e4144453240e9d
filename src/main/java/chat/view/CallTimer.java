/*
 * Shows a call's running time in a title view once a second. start runs HeartbeatTask on a Timer.
 * Each run works out the elapsed seconds from startTime and posts the formatted text as a what-10
 * message to TitleTimeHandler, which writes it into titleView.
 */
package chat.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;

import app.call.listeners.CallPlusManager;

public class CallTimer {
    public TextView titleView;
    public long elapsedSeconds;
    public String timeText;
    public Date now;
    public Timer  timer;
    public Date startTime;
    public Context context;
    public CallPlusManager timeFormatter = CallPlusManager.getInstance();
    public final int tickMessageWhat = 10;

    /**
     * The Handler binds to the looper of the thread that builds the CallTimer, so that thread
     * needs a looper, such as the main thread.
     */
    public Handler handler = new TitleTimeHandler(this);

    public CallTimer(TextView titleView, long seconds, Context context) {
        this.titleView = titleView;
        this.elapsedSeconds = seconds;
        now = new Date();
        // startTime is set back by the initial seconds. For example, seconds 90 puts it 90,000 ms
        // before now, so the first tick shows about 90.
        startTime = new Date(now.getTime() - seconds * 1000L);
        this.context = context;
    }

    public static void tick(CallTimer owner) {
        owner.updateElapsed();
    }

    public final void updateElapsed() {
        now = new Date();
        Message msg = handler.obtainMessage();
        msg.what = tickMessageWhat;
        // Integer division truncates, so 2,999 ms counts as 2 seconds.
        elapsedSeconds = (now.getTime() - startTime.getTime()) / 1000;
        String timeText = timeFormatter.formatDuration(elapsedSeconds);

        Bundle bundle = new Bundle();
        bundle.putString("time", timeText);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public void start() {
        scheduleHeartbeat();
    }

    public final void scheduleHeartbeat() {
        timer = new Timer("voipHeartbeatTimer");
        HeartbeatTask task = new HeartbeatTask(this);
        // The first run is immediate, then one follows every 1000 ms on the timer's own thread.
        timer.schedule(task, 0, 1000);
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void stop() {
        // Removing the queued what-10 messages stops ticks already posted from updating the title
        // after stop.
        timer.cancel();
        if (handler.hasMessages(10)) {
            handler.removeMessages(10);
        }
    }
}

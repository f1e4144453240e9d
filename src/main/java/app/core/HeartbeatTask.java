package app.core;

import java.util.TimerTask;

public final class HeartbeatTask extends TimerTask {

    @Override
    public void run() {
        // Only posts message 20. Whatever handles it runs on the handler's thread, not the Timer
        // thread.
        ConnectionMonitor.getHandler().sendEmptyMessage(20);
    }
}

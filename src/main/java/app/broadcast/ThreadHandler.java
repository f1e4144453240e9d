/*
 * Delivers NetworkThread's completion on the looper of the thread that built that NetworkThread:
 * what 0 calls the owner's listener when one is set, and other messages are ignored.
 */
package app.broadcast;

import android.os.Handler;
import android.os.Message;

public class ThreadHandler extends Handler {
    public final NetworkThread owner;

    public ThreadHandler(NetworkThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (NetworkThread.getListener(owner) != null) {
                    NetworkThread.getListener(owner).onFinished();
                }
                break;
            default:
                break;
        }
    }
}

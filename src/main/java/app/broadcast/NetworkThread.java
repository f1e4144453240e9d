package app.broadcast;

import android.content.Context;
import android.os.Handler;

import app.core.AppState;

/**
 * Runs the record initialization on its own thread and then notifies the listener.
 */
public class NetworkThread extends Thread {
    /*
        * Notified once the thread has finished its work.
         */
    public interface CompletionListener {
        void onFinished();
    }

    public AppState dataStore;
    public CompletionListener listener;
    public Context context;
    /**
     * Created during construction, so the constructing thread must have a looper or Handler()
     * throws.
     */
    public Handler handler = new ThreadHandler(this);

    public NetworkThread(Context _context, CompletionListener _listener) {
        context = _context;
        dataStore = AppState.getInstance(context);

        listener = _listener;
    }


    public static CompletionListener getListener(NetworkThread owner) {
        return owner.listener;
    }

    @Override
    public void run() {
        // initRecords runs on this background thread, while the listener is called later on the
        // constructing thread.
        persistData();

        // Tell the handler's thread that we have finished
        handler.sendEmptyMessage(0);
    }

    public final void persistData() {
        dataStore.initRecords();
    }
}

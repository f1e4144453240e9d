package app.core;

import android.content.Context;

public class IntentQueueCallback implements IntentDispatcher.Callback {
    public final IntentDispatcher owner;

    public IntentQueueCallback(IntentDispatcher owner) {
        this.owner = owner;
    }

    /**
     * Each ready signal starts at most one queued intent.
     */
    @Override
    public void onReady(Context context) {
        IntentDispatcher.drainQueue(owner);
    }
}

package app.core;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import app.group.session.MessageRecord;

public class IntentDispatcher {

    public Context context;
    public Queue<Intent> pending;
    public HashMap<Integer, MessageRecord> handlers;
    public Callback callback;
    public static IntentDispatcher instance;
    public boolean busy;

    public interface Callback extends Serializable {
        public void onReady(Context context);
    }

    public IntentDispatcher(Context context) {
        this.context = context;
        pending = new LinkedList<Intent>();
        handlers = new HashMap<Integer, MessageRecord>();
        callback = new IntentQueueCallback(this);
    }

    /**
     * The first context passed is kept for the life of the singleton. Contexts passed in later
     * calls are ignored.
     */
    public static synchronized IntentDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new IntentDispatcher(context);
        }

        return instance;
    }

    /**
     * Starts one intent per call. busy stays true while intents are being started and turns false
     * only when the queue is found empty.
     */
    public final void sendNext() {
        Intent next = pending.poll();
        if (next != null) {
            busy = true;
            context.startActivity(next);
        } else {
            busy = false;
        }
    }

    public static void drainQueue(final IntentDispatcher dispatcher) {
        dispatcher.sendNext();
    }

    /**
     * The record is saved before it is dropped from the map. An unknown id does nothing.
     */
    public void removeHandler(int handlerId) {
        MessageRecord handler = getHandler(handlerId);
        if (handler != null) {
            // save record
            handler.save(context);
            handlers.remove(handlerId);
        }
    }

    /**
     * The first record registered for a rowId wins. Later records with the same rowId are ignored.
     */
    public void register(MessageRecord record) {
        MessageRecord tmp = handlers.get(record.rowId);
        if (tmp == null) {
            handlers.put(record.rowId, record);
        }
    }

    public MessageRecord getHandler(int handlerId) {
        return handlers.get(handlerId);
    }

}

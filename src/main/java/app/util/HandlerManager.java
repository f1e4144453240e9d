/*
 * Keeps a process-wide map from integer ids to Handlers, so code can post a Message to a receiver
 * by id without holding its Handler. Every method is synchronized on the class, and each one
 * re-creates the map if the public field was set to null.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class HandlerManager {
    /**
     * Public and mutable. Each id holds one Handler, and registering an id again replaces the
     * earlier one.
     */
    public static HashMap<Integer, Handler> handlers = new HashMap<Integer, Handler>();

    public synchronized static void registerHandler(int handlerId, Handler handler) {
        if (handlers == null) {
            handlers = new HashMap<Integer, Handler>();
        }
        handlers.put(handlerId, handler);
    }

    public synchronized static void unregisterHandler(int handlerId) {
        if (handlers == null) {
            handlers = new HashMap<Integer, Handler>();
        }
        Handler handler = handlers.get(handlerId);
        if (handler != null) {
            handlers.remove(handlerId);
        }
    }

    /**
     * A message to an unknown id, or a null msg, is dropped without notice. Delay 0 sends at once;
     * otherwise the message is sent after delay milliseconds.
     */
    public synchronized static void sendMessage(int to, Message msg, long delay) {
        if (handlers == null) {
            handlers = new HashMap<Integer, Handler>();
        }
        synchronized (handlers) {
            System.out.println("handlerId::::::::::::::" + to);
            Handler handler = handlers.get(to);
            if (handler != null && msg != null) {
                Logger.info("HandlerManager", "handlerid=" + to + ", msgtype" + "=" + msg.toString());
                if (delay == 0)
                    handler.sendMessage(msg);
                else
                    handler.sendMessageDelayed(msg, delay);
            }
        }
    }

    public synchronized static void sendMessage(int to, Message msg) {
        sendMessage(to, msg, 0);
    }
}

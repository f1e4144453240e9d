/*
 * Handler tied to a CMCoreService that reads each incoming message's what code and takes no other
 * action, so every message it handles leaves no effect.
 */
package app.broadcast;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.service.CMCoreService;

public class EmptyMessageHandler extends Handler {
    public final CMCoreService service;

    public EmptyMessageHandler(CMCoreService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        int i = msg.what;
    }
}

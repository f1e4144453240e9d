/*
 * Connects ChatActivity to the core service. On connect, a ListenerBinder is stored in the
 * activity and given a ChatActivityMessageListener, which reaches the activity through this
 * connection's field. A binder of any other type is ignored, and disconnect only logs.
 */
package app.chat.listener;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

public class ChatActivityServiceConnection implements ServiceConnection {

    public final ChatActivity activity;

    public ChatActivityServiceConnection(final ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof CMCoreService.ListenerBinder) {
            ChatActivity.setCoreBinder(activity, (CMCoreService.ListenerBinder) service);
            ChatActivity.getCoreBinder(activity).setListener(new ChatActivityMessageListener(this));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("MessageActivity", "service connection disconnected");
    }
}

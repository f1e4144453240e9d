/*
 * Connects the chat fragment to the core service. On connection a binder of the listener type is
 * stored on the fragment and given a NewMessageNotifier built from this connection; binders of
 * other types are ignored. Disconnection only logs and leaves the stored binder in place.
 */
package app.chat.listener;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

/**
 * ServiceConnection for CMCoreService in ChatFragment.
 */
public class FragmentServiceConnection implements ServiceConnection {

    public final ChatFragment fragment;

    public FragmentServiceConnection(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The instanceof test means a binder from another process or class is ignored rather than
        // cast.
        if (binder instanceof CMCoreService.ListenerBinder) {
            ChatFragment.setCoreBinder(fragment, (CMCoreService.ListenerBinder) binder);
            // The binder is read back after being stored, so the listener goes to the same binder
            // the fragment now holds.
            ChatFragment.getCoreBinderOf(fragment).setListener(new NewMessageNotifier(this));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("ChatFragment", "service connection disconnected");
    }
}

/*
 * Connects ChatListViewActivity to the core service. The binder is cast to ProgressBinder without
 * a type check, stored in the activity, and given the activity itself as listener. A binder of
 * another type throws ClassCastException, and disconnect does nothing.
 */
package app.chat.listener;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListServiceConnection implements ServiceConnection {

    public final ChatListViewActivity activity;

    public ChatListServiceConnection(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ChatListViewActivity.setCoreServiceBinder(activity, (CMCoreService.ProgressBinder) service);
        ChatListViewActivity.getCoreServiceBinder(activity).setListener(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}

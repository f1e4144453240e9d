package ws.cysano.im.ui.chat.broadcast;

public class ChatListViewActivityBroadcastReceiver extends android.content.BroadcastReceiver {
}

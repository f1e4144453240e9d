package ws.cysano.im.ui.chat.broadcast;

public class MsgDeleteBroadcastReceiver extends android.content.BroadcastReceiver {
}

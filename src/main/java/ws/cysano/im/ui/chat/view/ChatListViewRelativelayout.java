package ws.cysano.im.ui.chat.view;

public class ChatListViewRelativelayout extends android.widget.RelativeLayout {
}

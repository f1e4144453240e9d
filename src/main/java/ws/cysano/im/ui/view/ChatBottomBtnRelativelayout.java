package ws.cysano.im.ui.view;

public class ChatBottomBtnRelativelayout extends android.widget.RelativeLayout {
}

package ws.cysano.im.ui.view;

public class ChatLockLinearLayout extends android.widget.LinearLayout {
}

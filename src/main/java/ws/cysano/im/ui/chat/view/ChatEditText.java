package ws.cysano.im.ui.chat.view;

public class ChatEditText extends android.widget.EditText {
}

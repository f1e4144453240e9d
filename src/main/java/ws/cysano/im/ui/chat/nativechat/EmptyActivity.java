package ws.cysano.im.ui.chat.nativechat;

public class EmptyActivity extends android.app.Activity {
}

package ws.cysano.im.ui.chat.view;

public class ChatTalkSeekBar extends android.widget.SeekBar {
}

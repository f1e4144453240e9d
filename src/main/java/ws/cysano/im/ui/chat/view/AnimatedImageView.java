package ws.cysano.im.ui.chat.view;

public class AnimatedImageView extends android.widget.ImageView {
}

package ws.cysano.im.ui.view;

public class DetailImageView extends android.widget.ImageView {
}

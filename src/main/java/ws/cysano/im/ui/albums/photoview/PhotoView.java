package ws.cysano.im.ui.albums.photoview;

public class PhotoView extends android.widget.ImageView {
}

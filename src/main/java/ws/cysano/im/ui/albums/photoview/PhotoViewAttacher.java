package ws.cysano.im.ui.albums.photoview;

public class PhotoViewAttacher {
}

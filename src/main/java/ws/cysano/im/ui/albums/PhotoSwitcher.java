package ws.cysano.im.ui.albums;

public class PhotoSwitcher extends ws.cysano.im.ui.view.BaseActivity {
}

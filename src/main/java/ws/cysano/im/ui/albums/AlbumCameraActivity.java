package ws.cysano.im.ui.albums;

public class AlbumCameraActivity extends ws.cysano.im.ui.view.BaseActivity {
}

package ws.cysano.im.ui.others;

public class RecommandPhotoActivity extends ws.cysano.im.ui.view.BaseActivity {
}

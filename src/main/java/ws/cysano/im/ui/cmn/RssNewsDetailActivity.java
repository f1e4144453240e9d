package ws.cysano.im.ui.cmn;

public class RssNewsDetailActivity extends ws.cysano.im.ui.view.BaseActivity {
}

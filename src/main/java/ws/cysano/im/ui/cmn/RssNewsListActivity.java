package ws.cysano.im.ui.cmn;

public class RssNewsListActivity extends ws.cysano.im.ui.view.BaseActivity {
}

package ws.cysano.im.ui.cmn;

public class RssEditSourceActivity extends ws.cysano.im.ui.view.BaseActivity {
}

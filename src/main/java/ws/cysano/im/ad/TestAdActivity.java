package ws.cysano.im.ad;

public class TestAdActivity extends ws.cysano.im.ui.view.BaseActivity {
}

package ws.cysano.im.ui.others;

public class MoreActivity extends ws.cysano.im.ui.view.BaseActivity {
}

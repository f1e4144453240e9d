package ws.cysano.im.ui.others;

public class EmailSetActivity extends ws.cysano.im.ui.view.BaseActivity {
}

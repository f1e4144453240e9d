package ws.cysano.im.ui.telvivex;

public class CallNoFeeAlertActivity extends ws.cysano.im.ui.view.BaseActivity {
}

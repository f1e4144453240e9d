package ws.cysano.im.ui.call;

public class RemoteAnswerCallActivity extends ws.cysano.im.ui.view.BaseActivity {
}

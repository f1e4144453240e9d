package ws.cysano.im.ui.my_account;

public class MyLoginAccountActivity extends ws.cysano.im.ui.view.BaseActivity {
}

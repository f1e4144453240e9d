package ws.cysano.im.ui.passwordmanager;

public class PasswordDetalisActivity extends ws.cysano.im.ui.view.BaseActivity {
}

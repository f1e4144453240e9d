package ws.cysano.im.ui.login_registe;

public class SignInActivity extends ws.cysano.im.ui.view.BaseActivity {
}

package ws.cysano.im.ui.login_registe;

public class SignInFeedBackActivity extends ws.cysano.im.ui.view.BaseActivity {
}

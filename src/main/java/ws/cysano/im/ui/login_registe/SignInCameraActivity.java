package ws.cysano.im.ui.login_registe;

public class SignInCameraActivity extends ws.cysano.im.ui.view.BaseActivity {
}

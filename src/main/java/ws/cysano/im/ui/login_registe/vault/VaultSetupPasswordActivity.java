package ws.cysano.im.ui.login_registe.vault;

public class VaultSetupPasswordActivity extends ws.cysano.im.ui.view.BaseActivity {
}

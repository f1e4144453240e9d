package ws.cysano.im.ui.my_account;

public class ModifySuperPasswordConfirmEmailActivity extends ws.cysano.im.ui.view.BaseActivity {
}

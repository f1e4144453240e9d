package ws.cysano.im.ui.applockmanager;

public class AppLockChoiceActivity extends ws.cysano.im.ui.view.BaseActivity {
}

package ws.cysano.im.ui.applockmanager;

public class AppLockManagerActivity extends ws.cysano.im.ui.view.BaseActivity {
}

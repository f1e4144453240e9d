package ws.cysano.im.ui.cloud;

public class CloudBackupExpiredActivity extends ws.cysano.im.ui.view.BaseActivity {
}

package ws.cysano.im.ui.cloud;

public class CloudBackupExpiredCancelBackupActivity extends ws.cysano.im.ui.view.BaseActivity {
}

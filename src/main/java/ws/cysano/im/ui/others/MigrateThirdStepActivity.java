package ws.cysano.im.ui.others;

public class MigrateThirdStepActivity extends ws.cysano.im.ui.view.BaseActivity {
}

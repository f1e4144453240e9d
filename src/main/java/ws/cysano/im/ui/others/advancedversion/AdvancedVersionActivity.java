package ws.cysano.im.ui.others.advancedversion;

public class AdvancedVersionActivity extends ws.cysano.im.ui.view.BaseActivity {
}

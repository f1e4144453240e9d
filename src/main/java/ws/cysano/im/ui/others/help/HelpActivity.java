package ws.cysano.im.ui.others.help;

public class HelpActivity extends ws.cysano.im.ui.view.BaseActivity {
}

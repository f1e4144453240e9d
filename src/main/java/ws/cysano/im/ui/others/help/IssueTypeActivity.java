package ws.cysano.im.ui.others.help;

public class IssueTypeActivity extends ws.cysano.im.ui.view.BaseActivity {
}

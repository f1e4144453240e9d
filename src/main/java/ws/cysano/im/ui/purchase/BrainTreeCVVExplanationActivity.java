package ws.cysano.im.ui.purchase;

public class BrainTreeCVVExplanationActivity extends ws.cysano.im.ui.view.BaseActivity {
}

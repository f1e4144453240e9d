package ws.cysano.im.ui.telvivex;

public class PrivateRenewDetailActivity extends ws.cysano.im.ui.telvivex.BasePrivateActivity {
}

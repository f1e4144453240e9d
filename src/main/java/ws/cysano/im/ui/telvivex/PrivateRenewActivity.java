package ws.cysano.im.ui.telvivex;

public class PrivateRenewActivity extends ws.cysano.im.ui.telvivex.BasePrivateActivity {
}

package ws.cysano.im.ui.telvivex;

public class PrivatePackagePaypalActivity extends ws.cysano.im.ui.telvivex.BasePrivateActivity {
}

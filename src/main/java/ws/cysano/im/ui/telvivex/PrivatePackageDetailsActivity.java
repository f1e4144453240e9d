package ws.cysano.im.ui.telvivex;

public class PrivatePackageDetailsActivity extends ws.cysano.im.ui.telvivex.BasePrivateActivity {
}

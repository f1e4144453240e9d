package ws.cysano.im.ui.telvivex;

public class PrivateMultiCountryPackageDetailsActivity extends ws.cysano.im.ui.telvivex.BasePrivateActivity {
}

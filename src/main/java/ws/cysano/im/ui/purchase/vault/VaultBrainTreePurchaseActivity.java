package ws.cysano.im.ui.purchase.vault;

public class VaultBrainTreePurchaseActivity extends ws.cysano.im.ui.telvivex.BasePrivateActivity {
}

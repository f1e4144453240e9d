/*
 * Message handler tied to the vault purchase screen. It passes every message to Handler's default
 * handling and acts on none itself.
 */
package app.purchase.vault;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;

public class ResultHandler extends Handler{
    public final VaultBrainTreePurchaseActivity activity;

    public ResultHandler(VaultBrainTreePurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}

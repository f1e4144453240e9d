/*
 * Handler bound to the purchase activity whose handleMessage only calls the base Handler, which
 * does nothing by default.
 */
package app.purchase.braintree;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

public class PurchaseHandler extends Handler {
	public final BrainTreePurchaseActivity activity;
	
	public PurchaseHandler(BrainTreePurchaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}

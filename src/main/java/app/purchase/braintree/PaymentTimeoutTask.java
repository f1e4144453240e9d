/*
 * Shows the credit card time-out dialog with its title, its message and a single OK button,
 * passing no listener for the button and leaving the screen open.
 */
package app.purchase.braintree;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;
import ws.cysano.sentry.R;

public class PaymentTimeoutTask implements Runnable {
	public final BrainTreePurchaseActivity activity;
	
	public PaymentTimeoutTask(BrainTreePurchaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(R.string.private_credit_card_pay_time_out_title);
		dialog.showMessageResource(R.string.private_credit_card_pay_time_out_content);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

}

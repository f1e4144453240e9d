/*
 * Runnable that makes the coupon lookup REST call on whichever thread runs it;
 * PaymentMethodDialog.fetchCouponIfNeeded starts it on a new thread.
 */
package app.model.store;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;

public class CouponFetchTask implements Runnable
{
	public final IClientInstance instance;
	public final PaymentMethodDialog owner;

	public CouponFetchTask(PaymentMethodDialog paymentMethodDialog, IClientInstance iClientInstance)
	{
		this.owner = paymentMethodDialog;
		instance = iClientInstance;
	}

	public void run()
	{
		instance.CommonRestCall(0L, 33, "&version=2", "/billing/coupon/get", 0L);
	}
}

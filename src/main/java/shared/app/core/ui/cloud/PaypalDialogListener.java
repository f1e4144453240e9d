package shared.app.core.ui.cloud;

import app.cloud.listeners.PackageInfoOptionDialogClick;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

/**
 * The payment choice (PayPal, Google Play, card) of the cloud plan screen
 * (PackageInfoOptionDialogClick).
 */
public class PaypalDialogListener extends PackageInfoOptionDialogClick {

	public PaypalDialogListener(CloudPackageInfoActivity activity) {
		super(activity);
	}
}

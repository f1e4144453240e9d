package shared.app.core.ui.cloud;

import app.cloud.listeners.PackageInfoCloseClick;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

/**
 * "OK" of "payment pending": the screen closes with the plan (PackageInfoCloseClick).
 */
public class PendingPaymentClickListener extends PackageInfoCloseClick {

	public PendingPaymentClickListener(CloudPackageInfoActivity activity) {
		super(activity);
	}
}

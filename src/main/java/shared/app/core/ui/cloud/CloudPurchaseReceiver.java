package shared.app.core.ui.cloud;

import app.cloud.listeners.PackageInfoDiscountReceiver;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

/**
 * Keeps the best credit card discount for the cloud plan screen (PackageInfoDiscountReceiver).
 */
public class CloudPurchaseReceiver extends PackageInfoDiscountReceiver {

	public CloudPurchaseReceiver(CloudPackageInfoActivity activity) {
		super(activity);
	}
}

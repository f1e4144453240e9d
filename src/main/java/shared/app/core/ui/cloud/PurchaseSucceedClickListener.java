package shared.app.core.ui.cloud;

import app.cloud.listeners.PackageInfoResultClick;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

/**
 * "OK" of "purchase succeeded": the plan goes back to the caller (PackageInfoResultClick).
 */
public class PurchaseSucceedClickListener extends PackageInfoResultClick {

	public PurchaseSucceedClickListener(CloudPackageInfoActivity activity) {
		super(activity);
	}
}

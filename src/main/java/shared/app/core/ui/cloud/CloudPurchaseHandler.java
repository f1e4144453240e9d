package shared.app.core.ui.cloud;

import app.cloud.listeners.PackageInfoHandler;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

/**
 * The cloud plan screen's handler (PackageInfoHandler): payment steps and results.
 */
public class CloudPurchaseHandler extends PackageInfoHandler {

	public CloudPurchaseHandler(CloudPackageInfoActivity activity) {
		super(activity);
	}
}

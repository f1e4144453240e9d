package shared.app.core.ui.cloud;

import app.cloud.listeners.RefillUpgradeReceiver;

import ws.cysano.im.ui.cloud.CloudPackageRefillUpgradeActivity;

/**
 * Shows the refreshed plan once the package details are fetched (RefillUpgradeReceiver).
 */
public class RefillPackageReceiver extends RefillUpgradeReceiver {

	public RefillPackageReceiver(CloudPackageRefillUpgradeActivity activity) {
		super(activity);
	}
}

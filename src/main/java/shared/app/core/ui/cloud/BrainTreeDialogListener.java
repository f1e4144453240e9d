package shared.app.core.ui.cloud;

import app.cloud.listeners.PackageInfoPayDialogClick;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

/**
 * The card payment choice of the cloud plan screen (PackageInfoPayDialogClick).
 */
public class BrainTreeDialogListener extends PackageInfoPayDialogClick {

	public BrainTreeDialogListener(CloudPackageInfoActivity activity) {
		super(activity);
	}
}

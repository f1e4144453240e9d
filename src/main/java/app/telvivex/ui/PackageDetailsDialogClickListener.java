/*
 * Dialog item listener that maps the clicked position to one of three activity handlers.
 */
package app.telvivex.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.telvivex.PrivatePackageDetailsActivity;

public class PackageDetailsDialogClickListener implements DialogInterface.OnClickListener {
	public final PrivatePackageDetailsActivity activity;

	public PackageDetailsDialogClickListener(PrivatePackageDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positions 0, 1 and 2 map to the first, second and third option; any other value, such as
		// a negative DialogInterface button constant, is ignored.
		switch (which) {
		case 0:
			PrivatePackageDetailsActivity.onFirstOption(activity);
			break;
		case 1:
			PrivatePackageDetailsActivity.onSecondOption(activity);
			break;
		case 2:
			PrivatePackageDetailsActivity.onThirdOption(activity);
			break;
		}
	}
}

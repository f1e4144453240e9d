/*
 * Dialog click listener that forwards only the choice with index 0 to the activity's
 * pending-notice OK handler. Every other index does nothing.
 */
package app.telvivex.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.telvivex.PrivatePackageDetailsActivity;

public class PackageDetailsDialogListener2 implements DialogInterface.OnClickListener{

	public final PrivatePackageDetailsActivity activity;

	public PackageDetailsDialogListener2(PrivatePackageDetailsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			PrivatePackageDetailsActivity.onPendingNoticeOk(activity);
		}
	}

}

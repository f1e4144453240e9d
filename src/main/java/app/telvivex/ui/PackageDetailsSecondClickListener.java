/*
 * Click listener that ignores the clicked view and forwards every click to the package details
 * activity's second-click handler.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivatePackageDetailsActivity;

public class PackageDetailsSecondClickListener implements View.OnClickListener {
	public final PrivatePackageDetailsActivity activity;

	public PackageDetailsSecondClickListener(PrivatePackageDetailsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		PrivatePackageDetailsActivity.onSecondClick(activity);
	}

}

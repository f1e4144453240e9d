/*
 * Click listener that ignores the clicked view and forwards every click to the package details
 * activity's first-click handler.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivatePackageDetailsActivity;

public class PackageDetailsFirstClickListener implements View.OnClickListener {
	public final PrivatePackageDetailsActivity activity;

	public PackageDetailsFirstClickListener(PrivatePackageDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivatePackageDetailsActivity.onFirstClick(activity);
	}
}

/*
 * Click listener fixed to one index at construction; the index selects which package details
 * handler a click runs.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivatePackageDetailsActivity;

public class PackageDetailsIndexClickListener implements View.OnClickListener {
	public final PrivatePackageDetailsActivity activity;
	public final int index;

	public PackageDetailsIndexClickListener(PrivatePackageDetailsActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// Indexes 0, 1 and 2 each pick their own handler; any other index leaves clicks without
		// effect.
		if (index == 0)
			PrivatePackageDetailsActivity.onIndexZeroClick(activity);
		else if (1 == index)
			PrivatePackageDetailsActivity.onIndexOneClick(activity);
		else if (2 == index)
			PrivatePackageDetailsActivity.onIndexTwoClick(activity);
	}
}

/*
 * Click listener that opens package details for product ID ST_AND_IAP_NEW_CALLINGPLAN_01, passing
 * the small package title resource and the one-upgrade tag string read from resources.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectPackageActivity;
import ws.cysano.sentry.R;

public class SmallPackageClickListener implements View.OnClickListener {
	public final PrivateSelectPackageActivity activity;

	public SmallPackageClickListener(PrivateSelectPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateSelectPackageActivity.startPackageDetails(activity, R.string.small_package,
				this.activity.getString(R.string.private_one_desc_package_upgrade_tag),
				"ST_AND_IAP_NEW_CALLINGPLAN_01");
	}
}

/*
 * Click listener that opens package details for product ID ST_AND_IAP_NEW_CALLINGPLAN_06, passing
 * the 180-day call plan title resource and the six-upgrade tag string read from resources.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectPackageActivity;
import ws.cysano.sentry.R;

public class SixPackageUpgradeClickListener implements View.OnClickListener {
	public final PrivateSelectPackageActivity activity;

	public SixPackageUpgradeClickListener(PrivateSelectPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateSelectPackageActivity.startPackageDetails(activity, R.string.Key_5031_call_plan_180day,
				this.activity.getString(R.string.private_six_desc_package_upgrade_tag),
				"ST_AND_IAP_NEW_CALLINGPLAN_06");
	}
}

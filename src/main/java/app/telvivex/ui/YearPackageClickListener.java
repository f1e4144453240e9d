/*
 * Click listener that opens package details for product ID ST_AND_IAP_CALLINGPLAN_11, passing the
 * unlimited plan title resource and the year tag string read from resources.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectPackageActivity;
import ws.cysano.sentry.R;

public class YearPackageClickListener implements View.OnClickListener {
	public final PrivateSelectPackageActivity activity;

	public YearPackageClickListener(PrivateSelectPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateSelectPackageActivity.startPackageDetails(activity, R.string.Key_5065_Unlimited_Plan,
				this.activity.getString(R.string.private_year_desc_package_tag),
				"ST_AND_IAP_CALLINGPLAN_11");
	}
}

/*
 * Click listener that opens package details for product ID ST_AND_IAP_CALLINGPLAN_06, passing the
 * medium plan title resource and the old-six tag string read from resources.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectPackageActivity;
import ws.cysano.sentry.R;

public class OldSixPackageClickListener implements View.OnClickListener {
	public final PrivateSelectPackageActivity activity;

	public OldSixPackageClickListener(PrivateSelectPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateSelectPackageActivity.startPackageDetails(activity, R.string.Key_5066_Medium_Plan,
				this.activity.getString(R.string.private_six_desc_package_old_tag),
				"ST_AND_IAP_CALLINGPLAN_06");
	}
}

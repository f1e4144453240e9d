/*
 * Click listener that opens the package detail for the unlimited plan, passing its title string
 * resource and a fixed identifier string to the activity's static helper.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectPackageActivity;
import ws.cysano.sentry.R;

public class UnlimitedPlanClickListener implements View.OnClickListener{

	public final PrivateMultiCountrySelectPackageActivity activity;
	
	public UnlimitedPlanClickListener(PrivateMultiCountrySelectPackageActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateMultiCountrySelectPackageActivity.showPackageDetail(activity, R.string.Key_5065_Unlimited_Plan, "ST_AND_NEWCALLINGPLAN_01");
	}
}

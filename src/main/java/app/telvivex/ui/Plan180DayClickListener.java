/*
 * Click listener that opens the package detail for the 180-day call plan, passing its title string
 * resource and a fixed identifier string to the activity's static helper.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectPackageActivity;
import ws.cysano.sentry.R;

public class Plan180DayClickListener implements View.OnClickListener{

	public final PrivateMultiCountrySelectPackageActivity activity;
	
	public Plan180DayClickListener(PrivateMultiCountrySelectPackageActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateMultiCountrySelectPackageActivity.showPackageDetail(activity, R.string.Key_5031_call_plan_180day, "ST_AND_NEWCALLINGPLAN_02");
	}
}

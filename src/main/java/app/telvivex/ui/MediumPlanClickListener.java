/*
 * Click listener that opens the package detail on the multi-country package page for the medium
 * plan, pairing its name resource with its product id.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectPackageActivity;
import ws.cysano.sentry.R;

/**
 * Medium Plan listener
 * Used by multi country package selection page
 */
public class MediumPlanClickListener implements View.OnClickListener {

    public final PrivateMultiCountrySelectPackageActivity activity;

    public MediumPlanClickListener(PrivateMultiCountrySelectPackageActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // This product id is the one ProductListReceiver writes into the old-six package views,
        // which also carry the medium plan name.
        PrivateMultiCountrySelectPackageActivity.showPackageDetail(activity, R.string.Key_5066_Medium_Plan, "ST_AND_NEWCALLINGPLAN_03");
    }
}

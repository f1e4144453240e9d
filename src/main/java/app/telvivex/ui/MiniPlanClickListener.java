/*
 * Click listener that opens the package detail on the multi-country package page for the mini
 * plan, pairing its name resource with its product id.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectPackageActivity;
import ws.cysano.sentry.R;

/**
 * Mini Plan listener
 * Used by multi country package selection page
 */
public class MiniPlanClickListener implements View.OnClickListener {

    public final PrivateMultiCountrySelectPackageActivity activity;

    public MiniPlanClickListener(PrivateMultiCountrySelectPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This product id is the one ProductListReceiver writes into the one-package views, which
        // also carry the mini plan name.
        PrivateMultiCountrySelectPackageActivity.showPackageDetail(activity, R.string.Key_5065_Mini_Plan, "ST_AND_NEWCALLINGPLAN_04");
    }
}

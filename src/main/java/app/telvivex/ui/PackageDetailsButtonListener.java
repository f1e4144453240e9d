/*
 * Forwards a click on the package details screen's button to the activity's static onButtonClicked
 * handler, for the activity held since construction.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateMultiCountryPackageDetailsActivity;

public class PackageDetailsButtonListener implements View.OnClickListener{

    public final PrivateMultiCountryPackageDetailsActivity activity;

    public PackageDetailsButtonListener(PrivateMultiCountryPackageDetailsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PrivateMultiCountryPackageDetailsActivity.onButtonClicked(activity);
    }

}

/*
 * Forwards a click on the package details screen to the activity's static onDetailsClicked
 * handler, for the activity held since construction.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateMultiCountryPackageDetailsActivity;

public class PackageDetailsClickListener implements View.OnClickListener{
    public final PrivateMultiCountryPackageDetailsActivity activity;
    public PackageDetailsClickListener(PrivateMultiCountryPackageDetailsActivity activity){this.activity=activity;}
    @Override
    public void onClick(View v) {
        PrivateMultiCountryPackageDetailsActivity.onDetailsClicked(activity);
    }
}

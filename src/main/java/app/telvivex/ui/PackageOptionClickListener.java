/*
 * Click listener tied to a fixed option position that sends each click to the matching option
 * handler on the package-details activity.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateMultiCountryPackageDetailsActivity;

public class PackageOptionClickListener implements View.OnClickListener {
    public final PrivateMultiCountryPackageDetailsActivity activity;
    /**
     * Fixed at construction; only 0, 1 and 2 map to handlers, and any other value makes a click do
     * nothing.
     */
    public final int position;

    public PackageOptionClickListener(PrivateMultiCountryPackageDetailsActivity acts, int pos) {
        activity = acts;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        if (0 == position) {
            PrivateMultiCountryPackageDetailsActivity.selectPackageOption0(activity);
        } else if (1 == position) {
            PrivateMultiCountryPackageDetailsActivity.selectPackageOption1(activity);
        } else if (2 == position) {
            PrivateMultiCountryPackageDetailsActivity.selectPackageOption2(activity);
        }
    }

}

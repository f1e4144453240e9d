/*
 * One listener class serves several options, told apart by the index fixed at construction.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateTrialPackageDetailsActivity;

public class TrialPackageOptionListener implements View.OnClickListener {
    public final PrivateTrialPackageDetailsActivity activity;
    public final int index;

    public TrialPackageOptionListener(PrivateTrialPackageDetailsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Index 0 opens the main tab, 1 the main home screen and 2 the phone number details; any
        // other index makes the click do nothing.
        if (index == 0) {
            PrivateTrialPackageDetailsActivity.accessGoToMainTelviVexTab(activity);
        } else if (1 == index) {
            PrivateTrialPackageDetailsActivity.accessGoToMainHomeScreen(activity);
        } else if (2 == index) {
            PrivateTrialPackageDetailsActivity.accessGoToPhoneNumberDetails(activity);
        }
    }
}

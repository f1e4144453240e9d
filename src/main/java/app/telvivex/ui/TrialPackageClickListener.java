/*
 * Click listener on the trial package details screen that forwards to the activity's helper for
 * going to the main private list tab.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateTrialPackageDetailsActivity;

public class TrialPackageClickListener implements android.view.View.OnClickListener {
    public final PrivateTrialPackageDetailsActivity activity;

    public TrialPackageClickListener(PrivateTrialPackageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PrivateTrialPackageDetailsActivity.accessGoToMainPrivateListTab(activity);
    }
}

/*
 * Confirm click listener on the trial package details screen; it delegates to the activity's
 * helper that opens the main phone number tab.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateTrialPackageDetailsActivity;

public class TrialPackageConfirmListener implements View.OnClickListener {
    public final PrivateTrialPackageDetailsActivity activity;

    public TrialPackageConfirmListener(PrivateTrialPackageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PrivateTrialPackageDetailsActivity.accessGoToMainPhoneNumberTab(activity);
    }
}

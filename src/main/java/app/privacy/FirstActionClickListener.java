/*
 * Click listener that forwards every click to the static
 * GdprPrivacyPolicyActivity.openDeactivateDialog with the activity given at construction; it holds
 * no other state.
 */
package app.privacy;

import android.view.View;

import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

public class FirstActionClickListener implements android.view.View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;

    public FirstActionClickListener(GdprPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GdprPrivacyPolicyActivity.openDeactivateDialog(activity);
    }
}

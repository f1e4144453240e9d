/*
 * Click listener that calls the static GdprPrivacyPolicyActivity.openSuperPasswordCheck with its
 * stored activity on each click, the same as SecondActionClickListener does.
 */
package app.privacy;

import android.view.View;

import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

public class ThirdActionClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;

    public ThirdActionClickListener(GdprPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GdprPrivacyPolicyActivity.openSuperPasswordCheck(activity);
    }
}

/*
 * Click listener that calls the static GdprPrivacyPolicyActivity.openSuperPasswordCheck with its
 * stored activity on each click, the same as ThirdActionClickListener does.
 */
package app.privacy;

import android.view.View;

import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

public class SecondActionClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;

    public SecondActionClickListener(GdprPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GdprPrivacyPolicyActivity.openSuperPasswordCheck(activity);
    }
}

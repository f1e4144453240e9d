/*
 * Click listener that starts ReSetSuperPasswordFirstActivity from the stored activity, tagging the
 * intent with "from" set to "resetpwd". It dismisses nothing, so any open dialog stays as it was.
 */
package app.privacy;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

public class ResetSuperPasswordClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;

    public ResetSuperPasswordClickListener(GdprPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        activity.startActivity(intent);
    }
}

/*
 * Click listener that starts ReSetSuperPasswordFirstActivity with the extra "from" set to
 * "resetpwd", the same intent as ResetSuperPasswordClickListener. Unlike
 * ResetPasswordDismissClickListener, it holds no dialog, so nothing is dismissed.
 */
package app.privacy;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

public class ResetSuperPasswordAltClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;

    public ResetSuperPasswordAltClickListener(GdprPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        activity.startActivity(intent);
    }
}

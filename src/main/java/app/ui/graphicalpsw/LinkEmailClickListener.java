/*
 * Opens the email link guide screen from the lock setup screen on click, using plain
 * startActivity, so no result comes back to the lock setup screen.
 */
package app.ui.graphicalpsw;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;

public class LinkEmailClickListener implements View.OnClickListener {

    public final SetLockActivity activity;

    public LinkEmailClickListener(SetLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GuidePageLinkEmailActivity.class);
        activity.startActivity(intent);
    }
}

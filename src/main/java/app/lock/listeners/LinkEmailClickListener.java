/*
 * Opens the link-email guide screen from the security settings on click and waits for its result.
 */
package app.lock.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.others.SecuritySettingsActivity;

public class LinkEmailClickListener implements View.OnClickListener {

    public final SecuritySettingsActivity activity;

    public LinkEmailClickListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GuidePageLinkEmailActivity.class);
        // Request code 1 is what the settings activity must match in its result handling to react
        // to the guide's outcome.
        activity.startActivityForResult(intent, 1);
    }
}

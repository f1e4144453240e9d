/*
 * Click handler for the private contact detail screen that sends an invite to the currently shown
 * friend, using that friend's userId and the activity.
 */
package app.contacts.handler;

import android.view.View;

import app.group.session.AutoInviteSender;
import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

/**
 * Click listener for the private contact detail activity.
 */
public class PrivateDetailClickListener implements View.OnClickListener {
    public final PrivateContactDetailActivity activity;

    public PrivateDetailClickListener(PrivateContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clicks for which ClickGuard.isFastClick() returns true send nothing.
        if (ClickGuard.isFastClick()) return;
        app.group.session.AutoInviteSender.sendInvite(PrivateContactDetailActivity.getCurrentFriend(activity).userId, activity);
    }
}

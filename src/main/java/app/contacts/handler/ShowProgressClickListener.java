/*
 * Click handler on the detail-show screen that shows a loading dialog and starts the activity's
 * MoveContactThread.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

/**
 * Listener that shows the progress dialog and starts the progress task.
 */
public class ShowProgressClickListener implements View.OnClickListener {
    public final ContactsDetailsShowActivity1 activity;

    public ShowProgressClickListener(ContactsDetailsShowActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) return;
        // The dialog is created once, stored on the activity and reused on later clicks.
        if (ContactsDetailsShowActivity1.getLoadingDialog(activity) == null) {
            ContactsDetailsShowActivity1.setLoadingDialog(activity, new LoadingDialog(activity));
            // Not cancelable, so the back key cannot dismiss it.
            ContactsDetailsShowActivity1.getLoadingDialog(activity).setCancelable(false);
        }
        ContactsDetailsShowActivity1.getLoadingDialog(activity).show();
        // Inner-class thread created with the activity as its outer instance; a new one starts on
        // every accepted click.
        activity.new MoveContactThread(true, 2, true).start();
    }
}

/*
 * Click handler for ContactsDetailsShowActivity1 that moves a contact with the toHidden and
 * fromType given at construction and false as the thread's third argument. It ignores double
 * clicks that ClickGuard reports.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getLoadingDialog;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.setLoadingDialog;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

/**
 * Starts the activity's MoveContactThread behind a loading dialog that cannot be cancelled.
 */
public class ContactsLoadClickListener implements View.OnClickListener {
    public final ContactsDetailsShowActivity1 activity;
    public final boolean toHidden;
    public final int fromType;

    public ContactsLoadClickListener(
            ContactsDetailsShowActivity1 contactsDetailsShowActivity, boolean toHidden, int fromType) {
        this.activity = contactsDetailsShowActivity;
        this.toHidden = toHidden;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isDoubleClick()) return;

        // A new dialog is made only when the activity holds none. ContactsDetailsHandler sets it
        // to null after dismissing it, so the next click builds a new one.
        if (getLoadingDialog(activity) == null
                && getLoadingDialog(activity) == null) {
            setLoadingDialog(activity, new LoadingDialog(activity));
            getLoadingDialog(activity).setCancelable(false);
        }
        getLoadingDialog(activity).show();
        activity.new MoveContactThread(toHidden, fromType, false).start();
    }
}

package app.contacts.handler;

import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getLoadingDialog;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

/**
 * Same as the load listener, except the loading dialog is not created here. getLoadingDialog must
 * be non-null when this is clicked.
 */
public class ContactsDetailsTaskClickListener implements View.OnClickListener {
    public final ContactsDetailsShowActivity1 activity;
    public final boolean toHidden;
    public final int fromType;

    public ContactsDetailsTaskClickListener(
            ContactsDetailsShowActivity1 contactsDetailsShowActivity, boolean toHidden, int fromType) {
        this.activity = contactsDetailsShowActivity;
        this.toHidden = toHidden;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View v) {
        // Repeat taps return early, so one tap starts at most one thread.
        if (ClickGuard.isDoubleClick()) return;
        getLoadingDialog(activity).show();
        activity.new MoveContactThread(toHidden, fromType, false).start();
    }
}

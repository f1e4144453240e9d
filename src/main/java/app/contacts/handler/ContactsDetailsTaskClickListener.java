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
    public final boolean contactsCall;
    public final int contactType;

    public ContactsDetailsTaskClickListener(
            ContactsDetailsShowActivity1 contactsDetailsShowActivity, boolean z1, int i) {
        this.activity = contactsDetailsShowActivity;
        this.contactsCall = z1;
        this.contactType = i;
    }

    @Override
    public void onClick(View v) {
        // Repeat taps return early, so one tap starts at most one thread.
        if (ClickGuard.isDoubleClick()) return;
        getLoadingDialog(activity).show();
        activity.new MoveContactThread(contactsCall, contactType, false).start();
    }
}

package app.contacts.handler;

import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.openConvertDialog;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

/**
 * Opens the convert dialog instead of converting directly. The constant is passed unchanged to
 * openConvertDialog.
 */
public class ContactsDetailsActionClickListener implements View.OnClickListener {
    public final ContactsDetailsShowActivity1 activity;
    public final boolean contactsCall;
    public final int contactType;

    public ContactsDetailsActionClickListener(
            ContactsDetailsShowActivity1 contactsDetailsShowActivity, boolean contactsCall, int type) {
        this.activity = contactsDetailsShowActivity;
        this.contactsCall = contactsCall;
        this.contactType = type;
    }

    @Override
    public void onClick(View v) {
        // Repeat taps are dropped, so only one dialog opens.
        if (ClickGuard.isDoubleClick()) return;
        openConvertDialog(activity, 536870914, contactsCall, contactType);
    }
}

/*
 * Click handler for ContactsDetailsShowActivity1 that calls openConvertDialog with the toHidden
 * and fromType values fixed at construction, after ClickGuard filters double clicks.
 */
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
    public final boolean toHidden;
    public final int fromType;

    public ContactsDetailsActionClickListener(
            ContactsDetailsShowActivity1 contactsDetailsShowActivity, boolean toHidden, int fromType) {
        this.activity = contactsDetailsShowActivity;
        this.toHidden = toHidden;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View v) {
        // A click that ClickGuard reports as a double click returns without opening a dialog.
        if (ClickGuard.isDoubleClick()) return;
        openConvertDialog(activity, activity.CONVERT_TO_SAVE, toHidden, fromType);
    }
}

/*
 * Confirm handler for a CustomDialog on ContactsDetailsShowActivity1: it starts contact deletion
 * through startDeleteContact, then dismisses the dialog.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.startDeleteContact;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

public class ContactsDetailsDismissClickListener implements View.OnClickListener {
    public final ContactsDetailsShowActivity1 activity;
    public final CustomDialog dialog;

    public ContactsDetailsDismissClickListener(ContactsDetailsShowActivity1 contactsDetailsShowActivity,
                                        CustomDialog customDialog) {
        this.activity = contactsDetailsShowActivity;
        this.dialog = customDialog;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is disabled first, so a second tap cannot start deletion again while
        // the dialog is still showing.
        v.setEnabled(false);
        startDeleteContact(activity);
        dialog.dismiss();
    }
}

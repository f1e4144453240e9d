/*
 * OK button of the empty-contacts warning. It reaches the activity through the dialog listener
 * that built it and opens the import page.
 */
package app.contacts.handler;

import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsDialogOkClickListener implements android.view.View.OnClickListener {
    public final ContactsDialogClickListener holder;

    public ContactsDialogOkClickListener(ContactsDialogClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(android.view.View v) {
        ContactsActivity.openImportPage(holder.activity);
    }
}

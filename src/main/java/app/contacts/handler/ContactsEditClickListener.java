/*
 * The edit button opens the same add-contacts screen as the add button and keeps no state of its
 * own.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsEditClickListener implements View.OnClickListener {
    public final ContactsActivity activity;

    public ContactsEditClickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContactsActivity.openAddContacts(activity);
    }
}

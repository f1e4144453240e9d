/*
 * Opens the add-contacts screen of the given contacts activity when the add button is tapped; it
 * holds no other state.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsAddClickListener implements View.OnClickListener {
    public final ContactsActivity activity;

    public ContactsAddClickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContactsActivity.openAddContacts(activity);
    }
}

/*
 * Handles a refresh tap by clearing the activity's syncing flag and then opening the add-contacts
 * screen.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsRefreshClickListener implements View.OnClickListener {
    public final ContactsActivity activity;

    public ContactsRefreshClickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before the screen opens, so it is already false by the time
        // openAddContacts runs.
        ContactsActivity.setSyncing(activity, false);
        ContactsActivity.openAddContacts(activity);
    }
}

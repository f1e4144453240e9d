/*
 * The sync button starts a contacts sync through the activity's syncContacts helper; the listener
 * keeps only the activity reference.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsSyncClickListener implements View.OnClickListener {
    public final ContactsActivity activity;

    public ContactsSyncClickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContactsActivity.syncContacts(activity);
    }
}

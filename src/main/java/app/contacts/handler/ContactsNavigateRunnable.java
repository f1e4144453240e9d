/*
 * Opens the contact navigation screen, then calls onNavigated on the contacts screen.
 * startActivity returns before the new screen appears, so onNavigated runs while the contacts
 * screen is still in front.
 */
package app.contacts.handler;

import android.content.Intent;

import ws.cysano.im.ui.contacts.ContactNavigationActivity;
import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsNavigateRunnable implements Runnable
{
    public final ContactsActivity activity;

    public ContactsNavigateRunnable(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, ContactNavigationActivity.class);
        activity.startActivity(intent);
        ContactsActivity.onNavigated(activity);
    }
}

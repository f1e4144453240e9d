/*
 * Applies enter and exit animations either to a given inner activity or, when that is null, to the
 * contacts screen itself. The platform honours them only right after startActivity or finish on
 * that activity.
 */
package app.contacts.handler;

import android.app.Activity;

import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsTransitionHelper
{
    public final ContactsActivity activity;

    public ContactsTransitionHelper(ContactsActivity activity) {
        this.activity = activity;
    }

    public void overrideTransition(Activity innnerActivity, int enter, int exit) {
        if (innnerActivity != null)
            innnerActivity.overridePendingTransition(enter, exit);
        else
            activity.overridePendingTransition(enter, exit);
    }
}

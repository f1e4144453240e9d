/*
 * Save button handler for AddContactsActivity: each click hands the save to startSavingOf on the
 * stored activity.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.AddContactsActivity.startSavingOf;

import android.view.View;

import ws.cysano.im.ui.contacts.AddContactsActivity;

public class AddContactsSaveClickListener implements View.OnClickListener {
    public final AddContactsActivity activity;

    public AddContactsSaveClickListener(AddContactsActivity addContactsActivity) {
        this.activity = addContactsActivity;
    }

    @Override
    public void onClick(View v) {
        startSavingOf(activity);
    }
}

/*
 * The reset button turns save mode off and then moves the contacts, so moveContacts runs with save
 * mode false. The submit and next buttons do not change save mode before the move.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;

public class EditHiddenContactsResetClickListener implements View.OnClickListener {
    public final EditHiddenContactsActivity activity;

    public EditHiddenContactsResetClickListener(EditHiddenContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditHiddenContactsActivity.setSaveMode(activity, false);
        EditHiddenContactsActivity.moveContacts(activity);
    }
}

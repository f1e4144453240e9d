/*
 * The next button moves the selected hidden contacts through moveContacts and leaves the
 * activity's save mode as it is.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;

public class EditHiddenContactsNextClickListener implements View.OnClickListener {
    public final EditHiddenContactsActivity activity;

    public EditHiddenContactsNextClickListener(EditHiddenContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditHiddenContactsActivity.moveContacts(activity);
    }
}

/*
 * The submit button calls moveContacts directly, as the next button does, and leaves save mode
 * unchanged; only the reset button turns save mode off first.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;

public class EditHiddenContactsSubmitClickListener implements View.OnClickListener {
    public final EditHiddenContactsActivity activity;

    public EditHiddenContactsSubmitClickListener(EditHiddenContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditHiddenContactsActivity.moveContacts(activity);
    }
}

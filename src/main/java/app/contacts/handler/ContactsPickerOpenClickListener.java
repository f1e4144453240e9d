/*
 * Opens the hidden-contacts convert picker with the fixed dialog code 536870914 when the button is
 * tapped.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;

public class ContactsPickerOpenClickListener implements View.OnClickListener {
    public final EditHiddenContactsActivity activity;
    public final EditHiddenContactsActivity resultActivity;

    public ContactsPickerOpenClickListener(EditHiddenContactsActivity activity, EditHiddenContactsActivity resultActivity) {
        this.activity = activity;
        this.resultActivity = resultActivity;
    }

    @Override
    public void onClick(View v) {
        // Two activity references are passed: one shows the dialog and the other receives its
        // result, and they may be the same object.
        EditHiddenContactsActivity.showConvertDialog(activity, 536870914, resultActivity);
    }
}

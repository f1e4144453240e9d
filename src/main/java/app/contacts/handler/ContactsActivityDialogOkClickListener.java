/*
 * Handles the OK button of a contacts confirmation dialog by submitting the contacts once and then
 * closing the dialog.
 */
package app.contacts.handler;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsActivityDialogOkClickListener implements View.OnClickListener {
    public final ContactsActivity activity;
    public final CustomDialog dialog;

    public ContactsActivityDialogOkClickListener(ContactsActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // The button is disabled before the submit, so a second tap cannot submit again while the
        // dialog is still showing.
        v.setEnabled(false);
        ContactsActivity.submitContacts(activity);
        dialog.dismiss();
    }
}

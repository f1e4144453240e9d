/*
 * Confirm-button handler for a dialog on the edit screen that runs the activity's delete step and
 * then dismisses the dialog.
 */
package app.contacts.handler;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

/**
 * Listener for the dialog confirm click in the edit activity.
 */
public class EditDeleteClickListener implements View.OnClickListener {
    public final ContactsDetailsEditActivity1 activity;
    public final CustomDialog dialog;

    public EditDeleteClickListener(ContactsDetailsEditActivity1 activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Disabled first and never re-enabled here, so a second tap before dismissal cannot start
        // another delete.
        v.setEnabled(false);
        ContactsDetailsEditActivity1.runDelete(activity);
        dialog.dismiss();
    }
}

/*
 * Handles the done button of the hidden-contacts dialog. After a fast-click check it disables the
 * button, restores the contacts and dismisses the dialog.
 */
package app.contacts.handler;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;

public class EditHiddenContactsDoneClickListener implements View.OnClickListener {
    public final EditHiddenContactsActivity activity;
    public final CustomDialog dialog;

    public EditHiddenContactsDoneClickListener(EditHiddenContactsActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // The button is disabled before the restore, so a second tap cannot start another restore.
        v.setEnabled(false);
        EditHiddenContactsActivity.restoreContacts(activity);
        dialog.dismiss();
    }
}

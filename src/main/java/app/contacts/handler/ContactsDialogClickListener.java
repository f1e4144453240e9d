/*
 * Handles the contacts activity's two-item choice dialog. Item 0 shows the contact dialog, and
 * item 1 either starts an import or opens the convert picker, depending on the activity's visible
 * mode.
 */
package app.contacts.handler;

import android.content.DialogInterface;
import android.os.Bundle;

import app.analytics.GaReporter;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.contacts.ContactsActivity;
import ws.cysano.sentry.R;

public class ContactsDialogClickListener implements DialogInterface.OnClickListener {
    public final ContactsActivity activity;

    public ContactsDialogClickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putInt("index", ContactsActivity.getCurrentIndex(activity));
                activity.showContactDialog(0);
                break;
            case 1:
                // In visible mode, an empty contact list blocks the import with a warning, and
                // that warning's OK button opens the import page through
                // ContactsDialogOkClickListener; otherwise the import page opens at once.
                if (ContactsActivity.isVisibleMode(activity)) {
                    // The report is made before the empty-list check, so it happens on both paths.
                    GaReporter.reportGaOnce(activity, "Validate");
                    if (ContactsActivity.getContactList(activity).isEmpty()) {
                        CustomDialog alterDialog = new CustomDialog(activity);
                        alterDialog.setTitle(R.string.warning);
                        alterDialog.showMessageResource(R.string.pull_in_add_contact_firsttime);
                        alterDialog.alignMessageLeft();
                        alterDialog.showSingleButton(R.string.ok, new ContactsDialogOkClickListener(this));
                        alterDialog.show();
                        // Returning here leaves the import to the warning's OK button, so the
                        // import page is not opened twice.
                        return;
                    }
                    ContactsActivity.openImportPage(activity);
                } else {
                    // Outside search mode the picker starts with DIALOG_CONVERT_TIP1, and its
                    // result comes back to this activity.
                    activity.showConvertDialog(activity.DIALOG_CONVERT_TIP1, activity);
                }
                break;
            default:
                break;
        }
    }
}

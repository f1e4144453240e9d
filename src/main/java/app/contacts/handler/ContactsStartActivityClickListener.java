package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsStartActivityClickListener implements View.OnClickListener {
    public final ContactsActivity activity;
    public final ContactsActivity resultActivity;

    public ContactsStartActivityClickListener(ContactsActivity activity, ContactsActivity resultActivity) {
        this.activity = activity;
        this.resultActivity = resultActivity;
    }

    @Override
    public void onClick(View v) {
        // Opens the second convert dialog (code 536870914, as the hidden-contacts picker button
        // does); the contacts dialog opens the first, DIALOG_CONVERT_TIP1.
        activity.showConvertDialog(activity.DIALOG_CONVERT_TIP2, resultActivity);
    }
}

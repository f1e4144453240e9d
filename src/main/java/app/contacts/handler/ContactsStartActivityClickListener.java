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
        // Shares code 536870914 with the hidden-contacts picker button; the contacts dialog uses
        // 536870913.
        activity.showConvertDialog(536870914, resultActivity);
    }
}

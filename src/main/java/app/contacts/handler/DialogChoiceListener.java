/*
 * Click handler for one choice list: the list index fixed at construction and the clicked position
 * together select a type name, which goes to the pick callback.
 */
package app.contacts.handler;

import android.content.DialogInterface;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

/**
 * Listener for dialog choice selection.
 */
public class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final ContactsDetailsEditActivity1 activity;
    public final int index;
    public final ContactsDetailsEditActivity1.PickCallback callback;

    public DialogChoiceListener(ContactsDetailsEditActivity1 activity, int index, ContactsDetailsEditActivity1.PickCallback callback) {
        this.activity = activity;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // arg1 is the clicked item's position, as DialogInterface.OnClickListener passes it.
        String result = ContactsDetailsEditActivity1.getTypeNameFor(activity, index, arg1);
        callback.onPicked(result);
    }
}

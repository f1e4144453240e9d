/*
 * Pick callback that writes the chosen value into the dateText view of the item owned by a
 * PhoneFieldClickListener.
 */
package app.contacts.handler;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

/**
 * Callback that sets the secondary label text.
 */
public class NameSetCallback implements ContactsDetailsEditActivity1.PickCallback {
    public final PhoneFieldClickListener owner;

    public NameSetCallback(PhoneFieldClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPicked(String value) {
        owner.viewHolder.dateText.setText(value);
    }
}

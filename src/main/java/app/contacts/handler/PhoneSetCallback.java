package app.contacts.handler;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

/**
 * Callback that applies the picked type label.
 */
public class PhoneSetCallback implements ContactsDetailsEditActivity1.PickCallback {
    public final PhoneFieldClickListener owner;

    public PhoneSetCallback(PhoneFieldClickListener owner) {
        this.owner = owner;
    }

    /**
     * The label text is set first because the subtype id is looked up from that same picked value.
     */
    @Override
    public void onPicked(String value) {
        owner.viewHolder.labelText.setText(value);
        owner.viewHolder.labelId = ContactsDetailsEditActivity1.getFieldTypes(owner.viewHolder.activity).get(owner.viewHolder.type).getId(value);
        // Runs after labelId is set so the redraw reflects the new type.
        ContactsDetailsEditActivity1.ContactItem.refreshItem(owner.viewHolder);
    }
}

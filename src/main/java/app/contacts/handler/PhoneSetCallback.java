package app.contacts.handler;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

/**
 * Callback that applies the picked type label.
 */
public class PhoneSetCallback implements ContactsDetailsEditActivity1.PhoneInputCallback {
    public final PhoneFieldClickListener owner;

    public PhoneSetCallback(PhoneFieldClickListener owner) {
        this.owner = owner;
    }

    /**
     * The label text is set first because the subtype id is looked up from that same picked value.
     */
    @Override
    public void onPicked(String value) {
        owner.viewHolder.labelView.setText(value);
        owner.viewHolder.subType = ContactsDetailsEditActivity1.getFieldTypes(owner.viewHolder.activity).get(owner.viewHolder.itemType).getId(value);
        // Runs after subType is set so the redraw reflects the new type.
        ContactsDetailsEditActivity1.ContactPhoneHolder.refreshItem(owner.viewHolder);
    }
}

/*
 * Picker callback that writes the chosen text into the subtitle view of the row that opened the
 * picker.
 */
package app.contacts.handler;

import ws.cysano.im.ui.contacts.AddContactsActivity;

public class ContactPhoneCallback implements AddContactsActivity.PickListener {
	public final AddContactClickListener parent;

	public ContactPhoneCallback(AddContactClickListener _parent) {
		this.parent=_parent;
	}

	@Override
	public void onPicked(String selected) {
		parent.holder.subtitleView.setText(selected);
	}
}

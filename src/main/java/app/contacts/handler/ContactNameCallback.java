/*
 * Picker callback that shows the chosen label in the row title, stores the id that the activity's
 * label table for the row type gives that label as the row index, then refreshes the row.
 */
package app.contacts.handler;

import ws.cysano.im.ui.contacts.AddContactsActivity;

public class ContactNameCallback implements AddContactsActivity.PickListener {
	public final AddContactClickListener parent;

	public ContactNameCallback(AddContactClickListener _parent) {
		this.parent=_parent;
	}

	@Override
	public void onPicked(String selected) {
		parent.holder.titleView.setText(selected);
		AddContactsActivity.ContactItem item = parent.holder;
		item.index = AddContactsActivity.getTypeLabelsOf(item.activity).get(
				parent.holder.type).getId(selected);
		parent.holder.updateView();
	}
}

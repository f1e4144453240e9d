/*
 * Turns a dialog choice in AddContactsActivity into a string and hands it to a PickListener; the
 * constructor fixes which item list to read, and each click supplies the row.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.AddContactsActivity.getItemValueOf;

import android.content.DialogInterface;

import ws.cysano.im.ui.contacts.AddContactsActivity;

public class AddContactsDialogClickListener implements DialogInterface.OnClickListener {
	public final AddContactsActivity activity;
	public final int index;
	public final AddContactsActivity.PickListener callback;

	public AddContactsDialogClickListener(AddContactsActivity addContactsActivity,
							  int whichValue, AddContactsActivity.PickListener pickListener) {
		this.activity = addContactsActivity;
		this.index = whichValue;
		this.callback = pickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// index chooses the list and which is the row the dialog reports, so getItemValueOf turns
		// the pair into the chosen text.
		String target = getItemValueOf(activity, index, which);
		callback.onPicked(target);
	}
}

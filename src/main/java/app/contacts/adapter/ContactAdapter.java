package app.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import app.contact.data.Contact;
import app.core.call.CallRecord;
import app.main.core.ui.contacts.adapter.ContactListAdapter;
import app.ui.adapters.ContactsAdapter;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

/**
 * The contacts of the friend search, each with an invite button (R.id.invite_button) tagged with
 * its row's {@link ViewHolder}: the contact list rows of ContactsAdapter plus the invite.
 */
public class ContactAdapter extends ContactsAdapter {

	/** The invite row's holder; its loading and done views are the holder's progress and invited views. */
	public static class ViewHolder extends ContactListAdapter.ItemHolder {
		public View loadingView;
		public View doneView;
	}

	/** The contacts with unread messages. */
	public List<Contact> unreadContacts;
	/** The calls of each contact, by contact id. */
	public HashMap<Long, List<CallRecord>> callRecords;
	private final View.OnClickListener inviteListener;

	public ContactAdapter(Context context, List<Contact> contacts, QuickAlphabeticBar bar,
			View.OnClickListener clickListener, View.OnClickListener inviteListener) {
		super(context, contacts, bar, clickListener);
		this.inviteListener = inviteListener;
	}

	public void setContacts(List<Contact> contacts, QuickAlphabeticBar bar) {
		refreshContacts(contacts, bar);
	}

	/** Shows the whole list again (after a search). */
	public void resetContacts(List<Contact> contacts, QuickAlphabeticBar bar) {
		refreshContacts(contacts, bar);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		callRecordsByContact = callRecords;
		View view = super.getView(position, convertView, parent);
		View invite = view.findViewById(R.id.invite_button);
		if (invite != null) {
			Contact contact = getItem(position);
			ViewHolder holder = new ViewHolder();
			holder.contactId = contact.contactId;
			holder.phoneNumber = contact.numbers == null || contact.numbers.isEmpty() ? null : contact.numbers.get(0).number;
			invite.setTag(holder);
			invite.setOnClickListener(inviteListener);
		}
		return view;
	}
}

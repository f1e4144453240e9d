package app.common.base.data;

import android.content.Context;

import java.util.LinkedList;

import app.common.base.data.contacts.ContactInfo;
import app.contact.data.Contact;
import app.core.AppState;
import app.telvivex.db.ContactStore;

/**
 * The signed-in account's own contacts (the private contacts the app keeps), as the dialer lists
 * them beside the system contacts.
 */
public class FriendsManager {

	private static final FriendsManager INSTANCE = new FriendsManager();

	public static FriendsManager getInstance() {
		return INSTANCE;
	}

	/** The account's private contacts, each with the initial its row is indexed under. */
	public LinkedList<ContactInfo> getFriendContacts() {
		Context context = AppState.getInstance().getContext();
		LinkedList<ContactInfo> result = new LinkedList<>();
		for (Contact contact : ContactStore.loadContacts(context, AppState.getInstance().getUserId())) {
			ContactInfo info = new ContactInfo();
			info.contactId = contact.contactId;
			info.displayName = contact.displayName;
			info.sortKey = contact.sortKey;
			info.photoId = contact.photoId;
			info.numbers.addAll(contact.numbers);
			String key = contact.sortKey != null && contact.sortKey.length() > 0 ? contact.sortKey : contact.displayName;
			info.initial = key == null || key.length() == 0 ? "#" : key.substring(0, 1).toUpperCase();
			result.add(info);
		}
		return result;
	}
}

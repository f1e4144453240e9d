package app.contact.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.telvivex.db.ContactStore;
import app.util.Logger;
import app.util.PhoneNumberFormatter;
import core.app.common.util.SortKeyUtil;

/**
 * The contacts the app holds in memory (the phone's contacts, or the private ones). Lookups go by
 * contactId; deleteContact also deletes the contact where it is stored.
 */
public class ContactList extends java.util.LinkedList<Contact> {

	private static final long serialVersionUID = 1L;

	public Contact getById(long contactId) {
		for (Contact contact : this) {
			if (contact != null && contact.contactId == contactId) {
				return contact;
			}
		}
		return null;
	}

	public Contact getById(int contactId) {
		return getById((long) contactId);
	}

	public Contact getContact(long contactId) {
		return getById(contactId);
	}

	public Contact getContact(int contactId) {
		return getById((long) contactId);
	}

	public Contact getContactById(long contactId) {
		return getById(contactId);
	}

	public Contact find(int contactId) {
		return getById((long) contactId);
	}

	public Contact findById(long contactId) {
		return getById(contactId);
	}

	/** Adds the contact, replacing one with the same contactId. */
	public void store(Contact contact) {
		removeById(contact.contactId);
		add(contact);
	}

	/** Removes the contact with this contactId; true if there was one. */
	public boolean removeById(long contactId) {
		Iterator<Contact> iterator = iterator();
		while (iterator.hasNext()) {
			Contact contact = iterator.next();
			if (contact != null && contact.contactId == contactId) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	public boolean remove(long contactId) {
		return removeById(contactId);
	}

	public boolean removeByContactId(long contactId) {
		return removeById(contactId);
	}

	public boolean removeContact(long contactId) {
		return removeById(contactId);
	}

	/** The contact moved to another store under a new id: its entry here goes. */
	public void onContactMoved(long oldContactId) {
		removeById(oldContactId);
	}

	/** The contact was imported into the other store: its entry under the old id goes. */
	public void recordContact(long oldContactId) {
		removeById(oldContactId);
	}

	/** The first contact with a number that is the same phone number as the given one. */
	public Contact findByPhone(String number, Context context) {
		if (number == null) {
			return null;
		}
		for (Contact contact : this) {
			if (contact == null || contact.numbers == null) {
				continue;
			}
			for (ContactPhone phone : contact.numbers) {
				String value = phone.number;
				if (value != null && PhoneNumberFormatter.isSamePhoneNumber(value, number, context)) {
					return contact;
				}
			}
		}
		return null;
	}

	/** The provider's label ("Mobile", "Work"...) of the contact's number, or null. */
	public String findMatchingLabel(long contactId, String number, Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[]{Phone.NUMBER, Phone.TYPE, Phone.LABEL}, Phone.CONTACT_ID + " = ?",
					new String[]{String.valueOf(contactId)}, null);
			while (cursor != null && cursor.moveToNext()) {
				String value = cursor.getString(0);
				if (value != null && PhoneNumberFormatter.isSamePhoneNumber(value, number, context)) {
					CharSequence label = Phone.getTypeLabel(context.getResources(), cursor.getInt(1), cursor.getString(2));
					return label != null ? label.toString() : null;
				}
			}
		} catch (Exception e) {
			Logger.error("ContactList", "findMatchingLabel: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Adds a private contact to the ContactStore and to this list. */
	public long addContact(ContactName name, String company, String title, String nickname,
			ContactDetails details, ContactDetails numbers, Context context) {
		if (name != null) {
			details.contactName = name;
		}
		details.rawName = details.nickname = nickname;
		if (numbers != null && numbers != details) {
			details.numbers = numbers.numbers;
		}
		long id = ContactStore.addContact(details, context);
		if (id > 0) {
			details.contactId = id;
			details.isLocal = true;
			details.sortKey = SortKeyUtil.getSortKey(details.displayName);
			// As ContactStore reads it back: with no nickname typed, the name a contact card gives.
			if (details.nickname == null || details.nickname.length() == 0) {
				details.nickname = details.displayName;
			}
			store(details);
		}
		return id;
	}

	/** As addContact with a structured name, for a name given as one text. */
	public long addContact(String displayName, String company, String title, String nickname,
			ContactDetails details, ContactDetails numbers, Context context) {
		details.displayName = displayName;
		return addContact((ContactName) null, company, title, nickname, details, numbers, context);
	}

	/**
	 * Deletes the contact where it is kept (the ContactStore for a private contact, else the
	 * provider) and drops it from this list.
	 */
	public boolean deleteContact(Contact contact, Context context) {
		if (contact == null) {
			return false;
		}
		boolean deleted;
		if (contact.isLocal) {
			deleted = ContactStore.deleteContact(contact.contactId, context);
		} else {
			deleted = false;
			try {
				deleted = context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
						ContactsContract.RawContacts.CONTACT_ID + " = ?",
						new String[]{String.valueOf(contact.contactId)}) > 0;
			} catch (Exception e) {
				Logger.error("ContactList", "deleteContact: " + e.getMessage());
			}
		}
		removeById(contact.contactId);
		return deleted;
	}

	/** Deletes every private contact of the account, here and in the ContactStore. */
	public void deleteByType(int userId, Context context) {
		ContactStore.deleteContactsOf(userId, context);
		Iterator<Contact> iterator = iterator();
		while (iterator.hasNext()) {
			Contact contact = iterator.next();
			if (contact != null && contact.isLocal && contact.accountType == userId) {
				iterator.remove();
			}
		}
	}

	/** The provider's phone numbers of every contact, by contactId. */
	public static Map<Long, List<ContactPhone>> loadNumberMap(Context context) {
		Map<Long, List<ContactPhone>> map = new HashMap<Long, List<ContactPhone>>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE}, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null || number.length() == 0) {
					continue;
				}
				long contactId = cursor.getLong(0);
				List<ContactPhone> numbers = map.get(contactId);
				if (numbers == null) {
					numbers = new ArrayList<ContactPhone>();
					map.put(contactId, numbers);
				}
				numbers.add(new ContactPhone(0, cursor.getInt(2), number));
			}
		} catch (Exception e) {
			Logger.error("ContactList", "loadNumberMap: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}
}

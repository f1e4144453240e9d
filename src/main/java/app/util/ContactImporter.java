package app.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import java.util.List;
import java.util.Map;

import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.core.AppState;
import app.telvivex.db.ContactStore;

/**
 * Moves contacts between the phone's contacts and the app's private (hidden) contact store, and
 * reads the phone's contacts into the app's list.
 */
public class ContactImporter {

	/**
	 * Moves the contact from the store it is in (isLocal: the private store) to the other one and
	 * keeps the app's two lists up to date. The flag is the callers' name for that direction; the
	 * contact's own place decides it. Returns the contact's id in its new store, or 0 on failure.
	 */
	public static long importContact(ContactDetails contact, boolean toHidden, Context context) {
		return move(contact, true, context);
	}

	public static long moveContact(ContactDetails contact, boolean toHidden, Context context) {
		return move(contact, true, context);
	}

	public static long load(ContactDetails contact, boolean toHidden, Context context) {
		return move(contact, true, context);
	}

	/** As importContact; the phone's copy of a contact is deleted only when deleteOriginal. */
	public static long importContact(ContactDetails contact, Context context, boolean deleteOriginal) {
		return move(contact, deleteOriginal, context);
	}

	private static long move(ContactDetails contact, boolean deleteOriginal, Context context) {
		if (contact == null || context == null) {
			return 0;
		}
		AppState state = AppState.getInstance();
		long oldId = contact.contactId;
		long newId;
		if (contact.isLocal) {
			newId = SystemContactsAccess.insertContact(context, contact);
			if (newId <= 0) {
				return 0;
			}
			ContactStore.deleteContact(oldId, context);
			state.getHiddenContacts().removeById(oldId);
			contact.isLocal = false;
			contact.contactId = newId;
			state.getContacts().store(contact);
		} else {
			newId = ContactStore.addContact(contact, context);
			if (newId <= 0) {
				return 0;
			}
			if (deleteOriginal) {
				SystemContactsAccess.deleteRawContactsByContactId(context, oldId);
				state.getContacts().removeById(oldId);
			}
			contact.isLocal = true;
			contact.contactId = newId;
			state.getHiddenContacts().store(contact);
		}
		return newId;
	}

	/**
	 * First adds count test contacts ("Test 1", "Test 2"... with made-up 555 numbers) to the
	 * private store when hidden, else to the phone, telling handler of each (what 2, obj the name,
	 * data "id" the new id); then reads the phone's contacts, with their numbers, into the app's
	 * contact list.
	 */
	public static void importContacts(int count, boolean hidden, Handler handler, Context context) {
		for (int i = 1; i <= count; i++) {
			ContactDetails test = new ContactDetails();
			test.displayName = "Test " + i;
			test.contactName.givenName = test.displayName;
			test.numbers.add(new ContactPhone(0, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
					String.format("555%07d", i)));
			long id = hidden ? ContactStore.addContact(test, context) : SystemContactsAccess.insertContact(context, test);
			if (handler != null && id > 0) {
				Message msg = handler.obtainMessage(2, test.displayName);
				Bundle data = new Bundle();
				data.putLong("id", id);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
		readPhoneContacts(context);
	}

	/** Reads the phone's contacts in the background (the main screen does this as it opens). */
	public static void startImport(final Context context) {
		new Thread("ContactImporter") {
			@Override
			public void run() {
				readPhoneContacts(context);
			}
		}.start();
	}

	private static void readPhoneContacts(Context context) {
		AppState state = AppState.getInstance();
		ContactList list = state.getContacts();
		Map<Long, List<ContactPhone>> numbers = ContactList.loadNumberMap(context);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
					ContactsContract.Contacts.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.loadFromCursor(cursor);
				List<ContactPhone> phones = numbers.get(contact.contactId);
				if (phones != null) {
					contact.numbers.addAll(phones);
				}
				synchronized (list) {
					list.store(contact);
				}
			}
		} catch (Exception e) {
			Logger.error("ContactImporter", "reading contacts failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		state.assignKIds(list);
	}
}

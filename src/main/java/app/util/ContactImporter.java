package app.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.core.AppState;
import app.telvivex.db.ContactStore;

/**
 * Moves contacts between the phone's contacts and the app's private (hidden) contact store, and
 * reads the private contacts into the app's list of them (AppState.getContacts, the list the
 * screens show as hidden contacts; the phone's contacts are read from the provider where shown).
 */
public class ContactImporter {

	/**
	 * Moves the contact from the store it is in (isLocal: the private store) to the other one and
	 * keeps the app's list of private contacts up to date. The flag is the callers' name for that
	 * direction; the contact's own place decides it. Returns the contact's id in its new store, or 0 on failure.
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
			state.getContacts().removeById(oldId);
			contact.isLocal = false;
			contact.contactId = newId;
		} else {
			newId = ContactStore.addContact(contact, context);
			if (newId <= 0) {
				return 0;
			}
			if (deleteOriginal) {
				SystemContactsAccess.deleteRawContactsByContactId(context, oldId);
			}
			contact.isLocal = true;
			contact.contactId = newId;
			state.getContacts().store(contact);
		}
		return newId;
	}

	/**
	 * First adds count test contacts ("Test 1", "Test 2"... with made-up 555 numbers) to the
	 * private store when hidden, else to the phone, telling handler of each (what 2, obj the name,
	 * data "id" the new id); then reads the private contacts into the app's list of them.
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
		loadPrivateContacts(context);
	}

	/** Reads the private contacts in the background (the main screen does this as it opens). */
	public static void startImport(final Context context) {
		new Thread("ContactImporter") {
			@Override
			public void run() {
				loadPrivateContacts(context);
			}
		}.start();
	}

	/** Reads the account's private contacts from the ContactStore into the app's list of them. */
	private static void loadPrivateContacts(Context context) {
		AppState state = AppState.getInstance();
		ContactList list = ContactStore.loadContacts(context, state.getUserId());
		state.assignKIds(list);
	}
}

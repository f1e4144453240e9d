package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;
import app.util.PhoneNumberFormatter;
import core.app.common.util.SortKeyUtil;

/**
 * The private (hidden) contacts of each account, one row each in the privatecontact table, their
 * numbers and other details in privatecontactdata (ContactSync); names and details are stored
 * encrypted with the account's id. Also the users the server found among the phone's contacts
 * (matchedfriend) and the numbers the user invited (invitednumber).
 */
public class ContactStore {

	public static final String TABLE = "privatecontact";
	private static final String TAG = "ContactStore";

	/** A phone contact (localId) the server found to be a user (userId). */
	public static class ContactRecord {
		public long localId;
		public long userId;
	}

	static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static int account() {
		return AppState.getInstance().getUserId();
	}

	private static ArrayList<Contact> query(Context context, String where, String... args) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		Cursor c = null;
		LocalCrypto crypto = new LocalCrypto();
		try {
			c = db(context).query(TABLE, null, where, args, null, null, "_id ASC");
			while (c.moveToNext()) {
				int authority = c.getInt(c.getColumnIndex("authorityId"));
				ContactDetails contact = new ContactDetails();
				contact.contactId = c.getLong(c.getColumnIndex("_id"));
				contact.isLocal = true;
				contact.accountType = authority;
				contact.displayName = crypto.decryptTextWithId(c.getString(c.getColumnIndex("displayName")), authority);
				contact.name = contact.displayName;
				contact.rawName = crypto.decryptTextWithId(c.getString(c.getColumnIndex("rawName")), authority);
				contact.nickname = crypto.decryptTextWithId(c.getString(c.getColumnIndex("nickname")), authority);
				// As a phone contact's: with no nickname typed, the name is the one a contact card gives.
				if (contact.nickname == null || contact.nickname.length() == 0) {
					contact.nickname = contact.displayName;
				}
				contact.contactName.givenName = crypto.decryptTextWithId(c.getString(c.getColumnIndex("givenName")), authority);
				contact.contactName.middleName = crypto.decryptTextWithId(c.getString(c.getColumnIndex("middleName")), authority);
				contact.contactName.familyName = crypto.decryptTextWithId(c.getString(c.getColumnIndex("familyName")), authority);
				contact.sortKey = SortKeyUtil.getSortKey(contact.displayName);
				contact.photoId = c.getLong(c.getColumnIndex("photoId"));
				contact.createdTime = c.getLong(c.getColumnIndex("createdTime"));
				contact.updatedTime = c.getLong(c.getColumnIndex("updatedTime"));
				contact.friendId = c.getLong(c.getColumnIndex("friendId"));
				list.add(contact);
			}
		} catch (Exception e) {
			Logger.error(TAG, "query: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		for (Contact contact : list) {
			ContactSync.link(contact.contactId, (ContactDetails) contact, context);
		}
		return list;
	}

	private static ContentValues toValues(ContactDetails contact, int authority) {
		LocalCrypto crypto = new LocalCrypto();
		ContentValues v = new ContentValues();
		v.put("authorityId", authority);
		v.put("displayName", crypto.encryptTextWithId(contact.displayName, authority));
		v.put("rawName", crypto.encryptTextWithId(contact.rawName, authority));
		v.put("nickname", crypto.encryptTextWithId(contact.nickname, authority));
		v.put("givenName", crypto.encryptTextWithId(contact.contactName.givenName, authority));
		v.put("middleName", crypto.encryptTextWithId(contact.contactName.middleName, authority));
		v.put("familyName", crypto.encryptTextWithId(contact.contactName.familyName, authority));
		v.put("photoId", contact.photoId);
		v.put("friendId", contact.friendId);
		v.put("updatedTime", System.currentTimeMillis());
		return v;
	}

	// ---- private contacts

	/** Stores a new private contact of the signed-in account with its details; returns its id. */
	public static long addContact(ContactDetails contact, Context context) {
		int authority = account();
		if (contact.displayName == null || contact.displayName.length() == 0) {
			String name = (contact.contactName.familyName + contact.contactName.middleName
					+ contact.contactName.givenName).trim();
			contact.displayName = name.length() > 0 ? name : contact.nickname;
		}
		ContentValues v = toValues(contact, authority);
		long id;
		try {
			id = db(context).insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "addContact: " + e.getMessage());
			return 0;
		}
		if (id > 0) {
			contact.accountType = authority;
			ContactSync.attach(id, contact, context);
		}
		return id;
	}

	/** Writes the private contact's names and details. */
	public static boolean updateContact(String givenName, String middleName, String familyName, String rawName,
			ContactDetails contact, Context context) {
		contact.contactName.givenName = givenName;
		contact.contactName.middleName = middleName;
		contact.contactName.familyName = familyName;
		contact.rawName = rawName;
		int authority = contact.accountType != 0 ? contact.accountType : account();
		try {
			return db(context).update(TABLE, toValues(contact, authority), "_id = ?",
					new String[]{String.valueOf(contact.contactId)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "updateContact: " + e.getMessage());
			return false;
		}
	}

	/** Deletes the private contact, its details and its photo. */
	public static boolean deleteContact(long contactId, Context context) {
		Contact contact = findContact(String.valueOf(contactId), context);
		ContactSync.detach(contactId, context);
		if (contact != null && contact.photoId > 0) {
			ContactUtils.deleteAvatarRecord((int) contact.photoId, context);
		}
		try {
			return db(context).delete(TABLE, "_id = ?", new String[]{String.valueOf(contactId)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "deleteContact: " + e.getMessage());
			return false;
		}
	}

	/** Deletes every private contact of the account. */
	public static void deleteContactsOf(int authorityId, Context context) {
		for (Contact contact : query(context, "authorityId = ?", String.valueOf(authorityId))) {
			deleteContact(contact.contactId, context);
		}
	}

	/** Keeps the picture as the private contact's photo; returns the photo's id. */
	public static long savePhoto(long contactId, byte[] photo, Context context) {
		Contact contact = findContact(String.valueOf(contactId), context);
		if (contact != null && contact.photoId > 0) {
			ContactUtils.deleteAvatarRecord((int) contact.photoId, context);
		}
		long photoId = photo == null ? 0 : ContactUtils.savePhoto(contactId, photo, context);
		ContentValues v = new ContentValues();
		v.put("photoId", Math.max(photoId, 0));
		try {
			db(context).update(TABLE, v, "_id = ?", new String[]{String.valueOf(contactId)});
		} catch (Exception e) {
			Logger.error(TAG, "savePhoto: " + e.getMessage());
		}
		return Math.max(photoId, 0);
	}

	/** The private contact with this id, with its details, or null. */
	public static Contact findContact(String contactId, Context context) {
		ArrayList<Contact> list = query(context, "_id = ?", contactId);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The account's private contact with this number. */
	public static Contact getContact(String number, int authorityId, Context context) {
		for (Contact contact : query(context, "authorityId = ?", String.valueOf(authorityId))) {
			if (hasNumber(contact, number, context, false)) {
				return contact;
			}
		}
		return null;
	}

	/** The signed-in account's private contact with this number, with or without its country code. */
	public static Contact getContactByNumber(String number, Context context) {
		return byNumber(number, context, true);
	}

	/** The signed-in account's private contact with the same phone number in another form. */
	public static Contact getContactByPhone(String number, Context context) {
		return byNumber(number, context, true);
	}

	public static Contact getContactByDisplayNumber(String number, Context context) {
		return byNumber(number, context, true);
	}

	public static Contact findByNumber(String number, Context context) {
		return byNumber(number, context, true);
	}

	public static Contact findContactByNumber(String number, Context context) {
		return byNumber(number, context, true);
	}

	private static Contact byNumber(String number, Context context, boolean loose) {
		if (number == null || number.length() == 0) {
			return null;
		}
		for (Contact contact : query(context, "authorityId = ?", String.valueOf(account()))) {
			if (hasNumber(contact, number, context, loose)) {
				return contact;
			}
		}
		return null;
	}

	private static boolean hasNumber(Contact contact, String number, Context context, boolean loose) {
		String digits = digits(number);
		for (ContactPhone phone : contact.numbers) {
			String value = phone.number;
			if (value == null) {
				continue;
			}
			if (digits.length() > 0 && digits.equals(digits(value))) {
				return true;
			}
			if (loose && PhoneNumberFormatter.isSamePhoneNumber(value, number, context)) {
				return true;
			}
		}
		return false;
	}

	private static String digits(String number) {
		StringBuilder sb = new StringBuilder();
		for (char ch : number.toCharArray()) {
			if (ch >= '0' && ch <= '9') {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** Puts the account's private contacts, sorted, into the app's list of them (AppState.getContacts). */
	public static ContactList cacheContacts(Context context, int authorityId) {
		ContactList hidden = AppState.getInstance().getContacts();
		ArrayList<Contact> list = query(context, "authorityId = ?", String.valueOf(authorityId));
		Collections.sort(list);
		synchronized (hidden) {
			hidden.clear();
			hidden.addAll(list);
		}
		return hidden;
	}

	public static ContactList loadContacts(Context context, int authorityId) {
		return cacheContacts(context, authorityId);
	}

	/** How many private contacts the signed-in account has. */
	public static int countPhoneContact(Context context) {
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE authorityId = ?",
					new String[]{String.valueOf(account())});
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "countPhoneContact: " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// ---- found users and invitations

	/** Keeps the users the server found among the phone's contacts, for the signed-in account. */
	public static void saveFoundUsers(Context context, ArrayList<ContactRecord> records) {
		SQLiteDatabase db = db(context);
		for (ContactRecord record : records) {
			ContentValues v = new ContentValues();
			v.put("localId", record.localId);
			v.put("foundUserId", record.userId);
			v.put("authorityId", account());
			v.put("isHidden", 0);
			try {
				db.delete("matchedfriend", "foundUserId = ? AND authorityId = ?",
						new String[]{String.valueOf(record.userId), String.valueOf(account())});
				db.insert("matchedfriend", null, v);
			} catch (Exception e) {
				Logger.error(TAG, "saveFoundUsers: " + e.getMessage());
			}
		}
	}

	/** The user invited the number. */
	public static void recordInvite(Context context, String number) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("authorityId", account());
		v.put("time", System.currentTimeMillis());
		try {
			db(context).insert("invitednumber", null, v);
		} catch (Exception e) {
			Logger.error(TAG, "recordInvite: " + e.getMessage());
		}
	}

	/** The number leaves the contacts to invite: it is recorded as invited. */
	public static void deleteContact(Context context, String number) {
		recordInvite(context, number);
	}
}

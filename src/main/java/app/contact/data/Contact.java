package app.contact.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.telvivex.db.ContactStore;
import app.telvivex.db.ContactSync;
import app.util.Logger;
import app.util.PhotoPickerUtil;

/**
 * A contact: from the system contacts provider, or a private ("local", hidden) contact the app
 * keeps in its ContactStore. Contacts sort by sortKey.
 */
public class Contact implements Serializable, Comparable<Contact> {

	private static final long serialVersionUID = 1L;

	/** The provider's contact id, or the row id of a local contact. */
	public long contactId;
	public boolean isLocal;
	public String displayName;
	public String name;
	public String rawName;
	public String nickname;
	public String sortKey;
	public long photoId;
	public int photoState;
	/** For a local contact, the account that owns it. */
	public int accountType;
	public int type;
	public int source;
	public int starred;
	/** A count the screens attach to the contact (messages exchanged with it). */
	public int version;
	public long createdTime;
	public long updatedTime;
	/** The kID of the friend with one of the contact's numbers, 0 if none. */
	public long friendId;
	public int unreadCount;
	public int callLogCount;
	public int missedCallCount;
	public List<ContactPhone> numbers = new ArrayList<ContactPhone>();

	public Contact() {
	}

	/** The name to show: displayName, else the first number. */
	public String getDisplayName(Context context) {
		if (displayName != null && displayName.trim().length() > 0) {
			return displayName;
		}
		if (name != null && name.trim().length() > 0) {
			return name;
		}
		if (numbers != null) {
			for (ContactPhone phone : numbers) {
				String number = phone.number;
				if (number != null && number.length() > 0) {
					return number;
				}
			}
		}
		return "";
	}

	/** Reads id, name (also the nickname, the name a contact card gives), photo, starred and sort key from a row of the provider's contacts. */
	public void loadFromCursor(Cursor cursor) {
		contactId = getLong(cursor, Contacts._ID);
		displayName = getString(cursor, Contacts.DISPLAY_NAME);
		name = nickname = displayName;
		photoId = getLong(cursor, Contacts.PHOTO_ID);
		starred = (int) getLong(cursor, Contacts.STARRED);
		String key = getString(cursor, "sort_key");
		sortKey = key != null ? key : displayName;
		isLocal = false;
	}

	/** (Re)loads numbers: from the ContactStore for a local contact, else from the provider. */
	public void loadNumbers(Context context) {
		if (isLocal) {
			Contact stored = ContactStore.findContact(String.valueOf(contactId), context);
			if (stored != null && stored.numbers != null) {
				numbers.clear();
				numbers.addAll(stored.numbers);
			}
			return;
		}
		numbers.clear();
		collectNumbers(context, null);
	}

	/** Adds the provider's phone numbers of this contact to numbers and, when given, to items. */
	public void collectNumbers(Context context, List<ContactPhone> items) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[]{Phone.NUMBER, Phone.TYPE}, Phone.CONTACT_ID + " = ?",
					new String[]{String.valueOf(contactId)}, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number == null || number.length() == 0) {
					continue;
				}
				ContactPhone phone = new ContactPhone(0, cursor.getInt(1), number);
				numbers.add(phone);
				if (items != null) {
					items.add(phone);
				}
			}
		} catch (Exception e) {
			Logger.error("Contact", "collectNumbers: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The user has seen the contact's calls: its missed calls no longer count. */
	public void removeLocal(Context context) {
		missedCallCount = 0;
	}

	/** Stores the photo: in the ContactStore for a local contact, else in the provider. */
	public void savePhoto(byte[] photo, Context context) {
		if (isLocal) {
			photoId = ContactStore.savePhoto(contactId, photo, context);
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[]{ContactsContract.RawContacts._ID},
					ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			long rawId = cursor.getLong(0);
			String where = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] args = {String.valueOf(rawId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
					.withSelection(where, args).build());
			if (photo != null) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo).build());
			}
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Logger.error("Contact", "savePhoto: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Keeps a new photo's bytes in the encrypted file at path and remembers its state. */
	public void storePhoto(byte[] photo, String path, Context context, int state) {
		photoState = state;
		PhotoPickerUtil.saveBytes(photo, path, context);
	}

	/** The contact's photo (key: its contactId as text), or null. */
	public Bitmap loadBitmap(String key) {
		Context context = AppState.getInstance().getContext();
		try {
			long id = Long.parseLong(key);
			if (isLocal) {
				byte[] photo = ContactSync.getContactPhoto(id, context);
				return photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
			}
			InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(),
					ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error("Contact", "loadBitmap: " + e.getMessage());
			return null;
		}
	}

	@Override
	public int compareTo(Contact other) {
		String a = sortKey != null ? sortKey : (displayName != null ? displayName : "");
		String b = other.sortKey != null ? other.sortKey : (other.displayName != null ? other.displayName : "");
		return a.compareToIgnoreCase(b);
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getLong(index) : 0;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getString(index) : null;
	}
}

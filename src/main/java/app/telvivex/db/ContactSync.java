package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.contact.data.ContactDetails;
import app.contact.data.ContactPhone;
import app.contact.data.NumberRecord;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;

/**
 * The details of the private contacts (ContactStore), one row each in the privatecontactdata
 * table: the kind (0 phone, 1 email, 2 IM, 3 address, 4 note, 5 event), the label code and the
 * text, encrypted with the account's id.
 */
public class ContactSync {

	public static final String TABLE = "privatecontactdata";
	private static final String TAG = "ContactSync";

	private static SQLiteDatabase db(Context context) {
		return ContactStore.db(context);
	}

	private static int authority(ContactDetails details) {
		return details.accountType != 0 ? details.accountType : AppState.getInstance().getUserId();
	}

	/** Gives the contact its numbers (the light load of the lists). */
	public static void link(long contactId, ContactDetails details, Context context) {
		details.numbers = new ArrayList<ContactPhone>();
		read(contactId, details, context, true);
	}

	/** Gives the contact its numbers, emails, IMs, addresses, events and note. */
	public static void sync(ContactDetails details, Context context) {
		details.numbers = new ArrayList<ContactPhone>();
		details.emails = new ArrayList<ContactPhone>();
		details.ims = new ArrayList<ContactPhone>();
		details.events = new ArrayList<ContactPhone>();
		details.addresses = new ArrayList<NumberRecord>();
		details.items = new ArrayList<ContactPhone>();
		read(details.contactId, details, context, false);
	}

	private static void read(long contactId, ContactDetails details, Context context, boolean numbersOnly) {
		Cursor c = null;
		LocalCrypto crypto = new LocalCrypto();
		try {
			c = db(context).query(TABLE, null, "contactId = ?" + (numbersOnly ? " AND kind = 0" : ""),
					new String[]{String.valueOf(contactId)}, null, null, "_id ASC");
			while (c.moveToNext()) {
				int kind = c.getInt(c.getColumnIndex("kind"));
				int subType = c.getInt(c.getColumnIndex("subType"));
				String data = crypto.decryptTextWithId(c.getString(c.getColumnIndex("data")),
						c.getInt(c.getColumnIndex("authorityId")));
				if (kind == 3) {
					NumberRecord address = new NumberRecord();
					address.type = subType;
					address.labelId = subType;
					address.data = data;
					address.label = data;
					address.value = data;
					details.addresses.add(address);
				} else if (kind == 4) {
					details.note = data;
				}
				ContactPhone item = new ContactPhone(kind, subType, data);
				if (kind == 0) {
					details.numbers.add(item);
				} else if (kind == 1) {
					details.emails.add(item);
				} else if (kind == 2) {
					details.ims.add(item);
				} else if (kind == 5) {
					details.events.add(item);
				}
				if (!numbersOnly) {
					details.items.add(item);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "read: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Deletes the contact's detail rows (before they are written again). */
	public static void detach(long contactId, Context context) {
		try {
			db(context).delete(TABLE, "contactId = ?", new String[]{String.valueOf(contactId)});
		} catch (Exception e) {
			Logger.error(TAG, "detach: " + e.getMessage());
		}
	}

	/** Writes the contact's numbers, emails, IMs, addresses, events and note as its rows. */
	public static void attach(long contactId, ContactDetails details, Context context) {
		int authority = authority(details);
		write(contactId, 0, details.numbers, authority, context);
		write(contactId, 1, details.emails, authority, context);
		write(contactId, 2, details.ims, authority, context);
		write(contactId, 5, details.events, authority, context);
		if (details.addresses != null) {
			for (NumberRecord address : details.addresses) {
				String text = address.data != null ? address.data : address.label;
				insert(contactId, 3, address.type, text, authority, context);
			}
		}
		if (details.note != null && details.note.length() > 0) {
			insert(contactId, 4, 0, details.note, authority, context);
		}
	}

	private static void write(long contactId, int kind, List<ContactPhone> items, int authority, Context context) {
		if (items == null) {
			return;
		}
		for (ContactPhone item : items) {
			String text = item.number;
			if (text != null && text.length() > 0) {
				insert(contactId, kind, item.subType != 0 ? item.subType : item.type, text, authority, context);
			}
		}
	}

	private static void insert(long contactId, int kind, int subType, String text, int authority, Context context) {
		ContentValues v = new ContentValues();
		v.put("contactId", contactId);
		v.put("authorityId", authority);
		v.put("kind", kind);
		v.put("subType", subType);
		v.put("data", new LocalCrypto().encryptTextWithId(text, authority));
		try {
			db(context).insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "insert: " + e.getMessage());
		}
	}

	/** The private contact's photo, decrypted, or null. */
	public static byte[] getContactPhoto(long contactId, Context context) {
		app.contact.data.Contact contact = ContactStore.findContact(String.valueOf(contactId), context);
		return contact == null || contact.photoId <= 0 ? null : ContactUtils.getPhotoBytes(contact.photoId, context);
	}

	public static byte[] getPhoto(long contactId, Context context) {
		return getContactPhoto(contactId, context);
	}
}

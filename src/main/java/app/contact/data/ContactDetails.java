/*
 * Holds one contact's full detail, meaning phones, emails, IM handles, postal addresses, events, a
 * note and name parts, on top of the base Contact fields, and moves it between two stores. Local
 * contacts are copied from the app's ContactStore cache and then handed to ContactSync; provider
 * contacts are read from the Contacts row and then from per-kind Data queries. Each load method
 * appends to the shared items list and replaces its own kind list only when rows exist. Writing
 * goes the other way: update rewrites an existing provider contact by deleting rows of known type
 * codes and inserting the current lists, or updates the local store. insertRawContact creates a
 * new provider contact in one batch. The photo helpers let a caller read a photo before an id
 * change and put it back afterwards.
 */
package app.contact.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.broadcast.ContactsWatcher;
import app.core.AppState;
import app.telvivex.db.ContactStore;
import app.telvivex.db.ContactSync;
import app.util.DateTextUtil;
import app.util.Logger;

/**
 * A contact with every data kind loaded; the lists filled by the load methods are the same lists
 * that insertRawContact and writeToDb write back, so loaded data round-trips through one object.
 */
public class ContactDetails extends Contact {
	/**
	 * Serialization version tag; changing it makes objects serialized under the old value
	 * unreadable.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Name parts written to the StructuredName row by writeToDb and passed to
	 * ContactStore.updateContact for local contacts; none of the load methods here fill it, so it
	 * keeps whatever a caller set.
	 */
	public ContactName contactName = new ContactName();

	/**
	 * Flat list of every detail across kinds, tagged by type: 1 email, 2 IM, 3 address, 4 note, 5
	 * event, and it is also handed to collectNumbers. Loaders only append and never clear it, so
	 * loading twice duplicates entries.
	 */
	public List<ContactPhone> items = new ArrayList<ContactPhone>();

	/**
	 * Postal addresses as NumberRecord, with type and formatted text in data; loadAddresses
	 * replaces this list only when the query returns rows.
	 */
	public List<NumberRecord> addresses = new ArrayList<NumberRecord>();

	/**
	 * Email entries with the provider TYPE in subType and the address in number; replaced by
	 * loadEmails only when rows exist.
	 */
	public List<ContactPhone> emails = new ArrayList<ContactPhone>();

	/**
	 * IM entries with the protocol code in subType; only codes accepted by isValidType are loaded
	 * or written.
	 */
	public List<ContactPhone> ims = new ArrayList<ContactPhone>();

	/**
	 * Event entries with the provider TYPE in subType and the raw START_DATE string in number.
	 */
	public List<ContactPhone> events = new ArrayList<ContactPhone>();

	/**
	 * Note text. insertRawContact writes it whenever it is non-null, even when empty, while
	 * writeToDb deletes the note row for both null and "".
	 */
	public String note;

	/**
	 * Leaves every list at its empty default and the note null.
	 */
	public ContactDetails() {
		super();
	}

	/**
	 * Copies the identity fields from contacts and stores contactNumbers as the list chosen by
	 * type: 0 numbers, 1 emails, 2 ims. The list reference itself is stored, so later changes
	 * through either reference show in both. Any other type leaves all lists at their defaults,
	 * and fields such as nickname or rawName are not copied.
	 */
	public ContactDetails(Contact contacts, List<ContactPhone> contactNumbers,
			int type) {
		contactId = contacts.contactId;
		isLocal = contacts.isLocal;
		displayName = contacts.displayName;
		photoId = contacts.photoId;
		accountType = contacts.accountType;
		sortKey = contacts.sortKey;

		// Example: type 1 makes emails point at the given list while numbers and ims stay empty.
		switch (type) {
		case 1:
			emails = contactNumbers;
			break;
		case 2:
			ims = contactNumbers;
			break;
		case 0:
			numbers = contactNumbers;
			break;
		}
	}

	/**
	 * Runs a full load; its boolean result is dropped, so after a failure the object keeps
	 * whatever load managed to set, at least the id and local flag when context was non-null.
	 */
	public ContactDetails(long contactId, boolean isLocalContact, Context context) {
		this.load(contactId, isLocalContact, context);
	}

	/**
	 * With a null contact or context the object stays at its defaults. lightMode copies only
	 * identity fields and passes this object to ContactSync.link instead of querying every data
	 * kind; otherwise it runs the full load.
	 */
	public ContactDetails(Contact contact, Context context, boolean lightMode) {
		if (contact == null || context == null) {
			return;
		}
		if (lightMode) {
			this.contactId = contact.contactId;
			this.isLocal = contact.isLocal;
			this.displayName = contact.displayName;
			this.photoId = contact.photoId;
			this.accountType = contact.accountType;

			// sortKey is not copied in this branch, unlike the list constructor.
			ContactSync.link(contact.contactId, this, context);
		} else {
			this.load(contact.contactId, contact.isLocal, context);
		}
	}

	/**
	 * Sets the id and local flag first, so they hold even when loading then fails. A local contact
	 * is copied from the cached ContactStore entry and finished by syncLocal; any other contact is
	 * read from the provider by readFromDb. Returns false for a null context or a local id the
	 * store does not know.
	 */
	public final boolean load(long contactId, boolean isLocal, Context context) {
		if (context == null) {
			return false;
		}

		this.contactId = contactId;
		this.isLocal = isLocal;
		if (isLocal) {
			// The cached contact's fields are copied one by one; numbers is taken as the same list
			// reference, not a copy.
			Contact contacts = AppState.getInstance(context)
					.getContactStore().getContact(contactId);
			if (contacts == null) {
				Logger.error("ContactDetails", "contacts == null");
				return false;
			}

			this.displayName = contacts.displayName;
			this.nickname = contacts.nickname;

			this.rawName = contacts.rawName;
			this.createdTime = contacts.createdTime;
			this.photoId = contacts.photoId;
			this.accountType = contacts.accountType;
			this.numbers = contacts.numbers;
			this.updatedTime = contacts.updatedTime;

			// syncLocal always returns true, so a local load succeeds once the cached contact is
			// found.
			return syncLocal(context);
		} else {
			return readFromDb(context);
		}
	}

	/**
	 * Sets the static ContactsWatcher.count to 1, then inserts this object as a new provider
	 * contact; returns the new aggregate contact id, or 0 on failure.
	 */
	public long insertNew(Context context) {
		ContactsWatcher.count = 1;

		return insertRawContact(context);
	}

	/**
	 * Reads this contact's StructuredPostal rows, filtered by contact id and MIME type through
	 * selection arguments. Each row becomes a type-3 entry in items and a NumberRecord in
	 * addresses. A null or non-numeric TYPE makes parseInt throw; the catch then returns false,
	 * and rows added before the failure stay in both lists.
	 */
	public boolean loadAddresses(Context context) {
		if (context == null) {
			return false;
		}

		Cursor cursor = null;
		String[] arguments = new String[] {
				contactId + "",
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
		try {
			cursor = context
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
							new String[] {
									ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
									ContactsContract.CommonDataKinds.StructuredPostal.TYPE },
							ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
									+ " = ? AND "
									+ ContactsContract.Data.MIMETYPE + " = ?",
							arguments, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// The list is replaced only once a first row exists, so zero rows keep the
					// previous addresses.
					addresses = new LinkedList<NumberRecord>();
					do {
						ContactPhone contactNumber = new ContactPhone();
						contactNumber.type = 3;
						contactNumber.subType = Integer
								.parseInt(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
						contactNumber.number = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
						items.add(contactNumber);

						NumberRecord address = new NumberRecord();

						// The address type mirrors the provider TYPE, e.g. TYPE "1" gives type 1
						// in both the items entry and the record.
						address.type = contactNumber.subType;
						address.data = contactNumber.number;
						addresses.add(address);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Logger.error("ContactsDetails", "getAdress error message:"
					+ e.getMessage());
			return false;
		} finally {
			// Closes the cursor on every path, including after a caught exception.
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Reads this contact's email rows. The selection embeds contactId directly, which is a long,
	 * so only digits enter the query. Rows whose type or value DateTextUtil.isEmpty reports as
	 * empty are skipped; a non-numeric type throws, and the method returns false with earlier rows
	 * kept.
	 */
	public boolean loadEmails(Context context) {
		if (context == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver
					.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Email.TYPE,
									ContactsContract.CommonDataKinds.Email.DATA },
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Replaced only when at least one row exists; otherwise earlier emails stay.
					emails = new LinkedList<ContactPhone>();
					do {
						String type = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						String value = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						
						// Both columns must be present, so an address with no TYPE is dropped
						// rather than stored with subType 0.
						if (!DateTextUtil.isEmpty(type) && !DateTextUtil.isEmpty(value)) {
							ContactPhone contactNumber = new ContactPhone();
							contactNumber.type = 1;
							contactNumber.subType = Integer.parseInt(type);
							contactNumber.number = value;
							items.add(contactNumber);
							emails.add(contactNumber);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Logger.error("ContactsDetails", "getEmails error message:"
					+ e.getMessage());
			return false;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Reads this contact's Event rows from the generic Data table, selected by contact id and the
	 * Event MIME type. Each row becomes a type-5 entry whose number holds the START_DATE string
	 * exactly as stored. A null TYPE throws in parseInt and returns false.
	 */
	public boolean loadEvents(Context context) {
		if (context == null) {
			return false;
		}

		Cursor cursor = null;
		String[] arguments = new String[] { contactId + "",
				ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE };
		try {
			cursor = context
					.getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] {
									ContactsContract.CommonDataKinds.Event.START_DATE,
									ContactsContract.CommonDataKinds.Event.TYPE },
							ContactsContract.Data.CONTACT_ID
									+ " = ? AND "
									+ ContactsContract.Data.MIMETYPE + " = ?",
							arguments, null);
			// A null cursor or an empty result skips the loop and leaves events unchanged while
			// still returning true.
			if (cursor != null && cursor.moveToFirst()) {

				events = new LinkedList<ContactPhone>();
				do {
					ContactPhone contactNumber = new ContactPhone();
					contactNumber.type = 5;
					contactNumber.subType = Integer
							.parseInt(cursor.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)));
					contactNumber.number = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
					items.add(contactNumber);
					events.add(contactNumber);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Logger.error("ContactsDetails", "getEvent error message:"
					+ e.getMessage());
			return false;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Reads IM rows from the Data table and keeps only rows whose PROTOCOL parses to a code
	 * isValidType accepts. For example, protocol "3" is kept and protocol "9" is dropped. Rows
	 * with an empty protocol are skipped before parsing.
	 */
	public boolean loadIms(Context context) {
		if (context == null) {
			return false;
		}

		Cursor cursor = null;
		String[] arguments = new String[] { contactId + "",
				ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };
		try {
			cursor = context
					.getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] {
									ContactsContract.CommonDataKinds.Im.PROTOCOL,
									ContactsContract.CommonDataKinds.Im.DATA },
							ContactsContract.Data.CONTACT_ID
									+ " = ? AND "
									+ ContactsContract.Data.MIMETYPE + " = ?",
							arguments, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ims = new LinkedList<ContactPhone>();
					do {
						ContactPhone contactNumber = new ContactPhone();
						contactNumber.type = 2;
						String type = cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
						// The empty check must come before parseInt, which would throw on null and
						// abort the remaining rows.
						if (!DateTextUtil.isEmpty(type)) {
							contactNumber.subType = Integer.parseInt(type);
							
							if (isValidType(contactNumber.subType)) {
								contactNumber.number = cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
								items.add(contactNumber);
								ims.add(contactNumber);
							}
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Logger.error("ContactsDetails", "getIms error message:"
					+ e.getMessage());
			return false;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Reads only the first Note row, storing its text both as a type-4 items entry and in note.
	 * Further note rows for the contact are ignored; with no rows, note keeps its previous value.
	 */
	public boolean loadNotes(Context context) {
		if (context == null) {
			return false;
		}

		Cursor cursor = null;
		String[] arguments = new String[] { contactId + "",
				ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Note.NOTE },
					ContactsContract.Data.CONTACT_ID + " = ? AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
					arguments, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ContactPhone contactNumber = new ContactPhone();
					contactNumber.type = 4;
					contactNumber.number = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
					items.add(contactNumber);
					note = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
				}
				// Closed here in the success path; the finally guard checks isClosed, so the
				// cursor is not closed twice.
				cursor.close();
			}
		} catch (Throwable e) {
			Logger.error("ContactsDetails", "getNotes error message:"
					+ e.getMessage());
			return false;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Loads a provider contact: the base fields come from the Contacts row, phones come through
	 * collectNumbers into items, then the five loaders run in a fixed order, which sets the order
	 * of entries in items. The loaders' results are ignored, so one failing kind does not stop the
	 * others. A missing Contacts row returns true with nothing loaded.
	 */
	public boolean readFromDb(Context context) {
		if (context == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver()
					.query(Contacts.CONTENT_URI, null, Contacts._ID + " = " + contactId,
							null, null);
			if ((cursor == null) || (!cursor.moveToFirst())) {
				// No matching contact counts as success, so callers cannot tell a missing contact
				// from an empty one by this result.
				return true;
			}

			super.loadFromCursor(cursor);
			// Closed early so the later loaders each run with their own cursors; the finally guard
			// skips a second close.
			cursor.close();

			super.collectNumbers(context, items);

			loadEmails(context);
			loadIms(context);
			loadNotes(context);
			loadAddresses(context);
			loadEvents(context);
		} catch (Throwable e) {
			Logger.error("ContactsDetails", "readFromDb error message:"
					+ e.getMessage());
			return false;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Hands this object to ContactSync.sync and reports success whatever that call does.
	 */
	public final boolean syncLocal(Context context) {
		ContactSync.sync(this, context);
		return true;
	}

	/**
	 * A provider contact is rewritten through writeToDb, with any throwable logged and turned into
	 * false. A local contact runs detach, then the store update with the name parts and rawName,
	 * then attach, in that order; exceptions in this branch are not caught here, and it returns
	 * true.
	 */
	public boolean update(Context context) {
		if (!isLocal) {
			try {
				return writeToDb(contactId, context);
			} catch (Throwable e) {
				Logger.error("ContactDetails", "updateOriDb error message:"
						+ e.getMessage());
				return false;
			}
		} else {
			ContactSync.detach(contactId, context);
			ContactStore.updateContact(contactName.givenName,
					contactName.middleName, contactName.familyName, rawName, this, context);
			ContactSync.attach(contactId, this, context);
		}
		return true;
	}

	/**
	 * Builds one batch: operation 0 inserts a raw contact with a null account type and name, and
	 * every later operation inserts a Data row tied to it. Returns the aggregate contact id the
	 * provider assigned, or 0 for a null context, a failed batch, or a failed id lookup.
	 */
	public final long insertRawContact(Context context) {
		if (context == null) {
			return 0;
		}
		Cursor cursor = null;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// Index of the raw contact insert, referenced by the data rows below
		int serialNumber = operationList.size();
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
		operationList.add(builder.build());
		builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		// withValueBackReference tells the provider to fill RAW_CONTACT_ID from the result of
		// operation 0 when the batch runs, since the new raw id is not known while the batch is
		// built.
		builder.withValueBackReference(
				ContactsContract.Data.RAW_CONTACT_ID, serialNumber);
		builder.withValue(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		// The whole display name goes into FAMILY_NAME; the given and middle name columns are not
		// set here.
		builder.withValue(
				ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
				displayName);
		operationList.add(builder.build());

		// One Phone row per number, using subType as the provider TYPE.
		if (this.numbers != null) {
			int size = this.numbers.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID, serialNumber);
					builder.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					builder.withValue(
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							this.numbers.get(i).number);
					builder.withValue(
							ContactsContract.CommonDataKinds.Phone.TYPE,
							this.numbers.get(i).subType);
					operationList.add(builder.build());
				}
			}
		}

		// One Email row per entry, using subType as TYPE and number as the address.
		if (this.emails != null) {
			int size = this.emails.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID, serialNumber);
					builder.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					builder.withValue(
							ContactsContract.CommonDataKinds.Email.DATA,
							this.emails.get(i).number);
					builder.withValue(
							ContactsContract.CommonDataKinds.Email.TYPE,
							this.emails.get(i).subType);
					operationList.add(builder.build());
				}
			}
		}

		// Entries whose protocol fails isValidType are silently left out of the batch.
		if (this.ims != null && ims.size() > 0) {
			int size = this.ims.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (isValidType(this.ims.get(i).subType)) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										serialNumber);
						builder.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
						builder.withValue(
								ContactsContract.CommonDataKinds.Im.PROTOCOL,
								this.ims.get(i).subType);
						builder.withValue(
								ContactsContract.CommonDataKinds.Im.DATA,
								this.ims.get(i).number);
						operationList.add(builder.build());
					}
				}
			}
		}

		// Each address writes its type, its data text into StructuredPostal.DATA, which is the
		// formatted-address column, and its separate country, region, city, street and postcode
		// fields.
		if (this.addresses != null) {
			for (NumberRecord address : addresses) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.Data.RAW_CONTACT_ID, serialNumber);
				builder.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
						address.type);
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.DATA,
						address.data);
				builder
						.withValue(
								ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
								address.country);
				builder
						.withValue(
								ContactsContract.CommonDataKinds.StructuredPostal.REGION,
								address.region);
				builder
						.withValue(
								ContactsContract.CommonDataKinds.StructuredPostal.CITY,
								address.city);
				builder
						.withValue(
								ContactsContract.CommonDataKinds.StructuredPostal.STREET,
								address.street);
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
						address.postcode);
				operationList.add(builder.build());
			}
		}
		// Any non-null note, even "", produces a Note row.
		if (this.note != null) {
			builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.Data.RAW_CONTACT_ID, serialNumber);
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE,
					this.note);
			operationList.add(builder.build());
		}

		// Event rows carry subType as TYPE and the number string as START_DATE.
		if (events != null && events.size() > 0) {
			int size = this.events.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID, serialNumber);
					builder.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
					builder.withValue(
							ContactsContract.CommonDataKinds.Event.TYPE,
							this.events.get(i).subType);
					builder.withValue(
							ContactsContract.CommonDataKinds.Event.START_DATE,
							this.events.get(i).number);
					operationList.add(builder.build());
				}
			}
		}

		// The object is switched to a provider identity before the batch runs, so after a failure
		// contactId stays 0 and the method returns 0.
		contactId = 0;
		isLocal = false;
		try {
			ContentProviderResult[] results = context.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, operationList);
			// results[0] belongs to the raw contact insert; parseId reads the raw id from its uri,
			// and RawContacts is then queried for the aggregate CONTACT_ID. Example: a result uri
			// ending in 57 queries _id = 57 and returns that row's contact_id.
			if (results[0] != null) {
				long id = ContentUris.parseId(results[0].uri);
				cursor = context
						.getContentResolver()
						.query(ContactsContract.RawContacts.CONTENT_URI,
								new String[] { ContactsContract.RawContacts.CONTACT_ID },
								ContactsContract.RawContacts._ID + " = " + id,
								null, null);

				// If no row comes back, contactId stays 0 and 0 is returned even though the batch
				// itself was applied.
				if ((cursor != null) && (cursor.moveToNext())) {
					contactId = cursor.getLong(0);
				}
			}
		} catch (Throwable e) {
			Logger.error("ContactsDetails", "writeOriDb error message:"
					+ e.getMessage());
			return 0;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return contactId;
	}

	/**
	 * Rewrites a provider contact in place. It takes the first raw contact found for contactId,
	 * upserts or deletes its StructuredName row, and then, for each kind, deletes rows with the
	 * listed type codes and inserts the current list. Only the raw-id lookup is inside this
	 * method's try; failures after it propagate to the caller. Returns false for a null context or
	 * when no raw contact exists.
	 */
	public final boolean writeToDb(long contactId, Context context) {
		if (context == null) {
			return false;
		}
		Cursor cursor = null;
		ContentValues contentValues = new ContentValues();
		String where = null;
		long rawContactId = 0;
		try {
			String[] strings = new String[] { "_id" };
			cursor = context.getContentResolver().query(
					RawContacts.CONTENT_URI, strings,
					ContactsContract.Data.CONTACT_ID + " = " + contactId, null,
					null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				rawContactId = cursor.getLong(0);
			}
		} catch (Throwable e) {
			Logger.error("ContactDetails", "updateOriDb error message:"
					+ e.getMessage());
			return false;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		// A raw id of 0 means the lookup found no raw contact for this aggregate, so nothing is
		// written.
		if (rawContactId == 0) {
			return false;
		}

		where = Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?";
		String[] arguments = new String[] {
				rawContactId + "",
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
		// A non-null contactName is upserted: a count of 0 inserts a new name row, otherwise every
		// matching name row is updated with the same five parts. A null contactName deletes the
		// name row instead; the field is only null if a caller set it so.
		if (this.contactName != null) {
			contentValues.clear();
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, null, where,
					arguments, null);
			if (cursor.getCount() == 0) {
				contentValues.put(ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				contentValues.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
								contactName.familyName);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								contactName.givenName);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX,
								contactName.prefix);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
								contactName.middleName);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
								contactName.suffix);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, contentValues);
			} else {
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
								contactName.familyName);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								contactName.givenName);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
								contactName.middleName);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX,
								contactName.prefix);
				contentValues
						.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
								contactName.suffix);
				context.getContentResolver().update(
						ContactsContract.Data.CONTENT_URI, contentValues,
						where, arguments);
			}
			cursor.close();
		} else {
			context.getContentResolver().delete(
					ContactsContract.Data.CONTENT_URI, where, arguments);
		}

		// Existing rows of the listed types are removed before the current ones are inserted
		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 2";
		// Phone rows are deleted for exactly thirteen TYPE values: 2, 1, 3, 4, 5, 9, 7, 19, 8, 10,
		// 6, 14 and 0. A phone row with any other TYPE, for example 12, stays and sits alongside
		// the reinserted numbers.
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 1";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 3";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 4";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 5";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 9";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 7";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 19";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 8";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 10";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 6";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 14";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = 0";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		// Reinserts every entry of numbers; when numbers is null, the phones deleted above are not
		// replaced.
		if (this.numbers != null) {
			for (ContactPhone contactNumber : numbers) {
				contentValues.clear();
				contentValues
						.put(Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
				contentValues.put(
						ContactsContract.CommonDataKinds.Phone.TYPE,
						contactNumber.subType);
				contentValues.put(
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						contactNumber.number);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, contentValues);
			}
		}

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Email.TYPE + " = 4";
		// Email rows are deleted for TYPE 4, 1, 2, 0 and 3 before the current emails are inserted.
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Email.TYPE + " = 1";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Email.TYPE + " = 2";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Email.TYPE + " = 0";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Email.TYPE + " = 3";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		// Inserts each email with subType as TYPE and number as the address.
		if (this.emails != null) {
			for (ContactPhone contactNumber : emails) {
				contentValues.clear();
				contentValues
						.put(Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
				contentValues.put(
						ContactsContract.CommonDataKinds.Email.TYPE,
						contactNumber.subType);
				contentValues.put(
						ContactsContract.CommonDataKinds.Email.DATA,
						contactNumber.number);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, contentValues);
			}
		}

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.StructuredPostal.TYPE
				+ " = 1";
		// Postal rows are deleted for TYPE 1, 2 and 3 only; addresses of other types stay.
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.StructuredPostal.TYPE
				+ " = 2";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.StructuredPostal.TYPE
				+ " = 3";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		// Only the type and the formatted text are written here; the country, city and other parts
		// that insertRawContact sets are not written on update.
		if (this.addresses != null) {
			for (NumberRecord address : addresses) {
				contentValues.clear();
				contentValues
						.put(Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
				contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
				contentValues.put(
						ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
						address.type);
				contentValues.put(
						ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
						address.data);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, contentValues);
			}
		}

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 4";
		// IM rows are deleted for the ten protocol codes 4, 1, 3, 5, 7, 0, -1, 6, 8 and 2, which
		// is the same set from -1 to 8 that isValidType accepts.
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 1";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 3";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 5";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 7";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 0";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = -1";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 6";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 8";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Im.PROTOCOL + " = 2";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		if (this.ims != null) {
			for (ContactPhone contactNumber : ims) {
				// The same protocol check as in loadIms and insertRawContact, so an IM with
				// protocol 9 is neither deleted above nor written here.
				if (isValidType(contactNumber.subType)) {
					contentValues.clear();
					contentValues
							.put(Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
					contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
					contentValues.put(
							ContactsContract.CommonDataKinds.Im.PROTOCOL,
							contactNumber.subType);
					contentValues.put(
							ContactsContract.CommonDataKinds.Im.DATA,
							contactNumber.number);
					context.getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI,
							contentValues);
				}
			}
		}

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Event.TYPE + " = 3";
		// Event rows are deleted only for TYPE 3 and 1; events of other types stay, while every
		// entry in events is inserted below.
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
				+ "'" + " and "
				+ ContactsContract.CommonDataKinds.Event.TYPE + " = 1";
		context.getContentResolver().delete(
				ContactsContract.Data.CONTENT_URI, where, null);

		// Each event is inserted with subType as TYPE and the number string as START_DATE.
		if (this.events != null) {
			for (ContactPhone contactNumber : events) {
				contentValues.clear();
				contentValues
						.put(Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
				contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
				contentValues.put(
						ContactsContract.CommonDataKinds.Event.TYPE,
						contactNumber.subType);
				contentValues.put(
						ContactsContract.CommonDataKinds.Event.START_DATE,
						contactNumber.number);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, contentValues);
			}
		}

		where = Data.RAW_CONTACT_ID
				+ " = "
				+ rawContactId
				+ " and "
				+ Data.MIMETYPE
				+ " = '"
				+ ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
				+ "'";

		// null and "" both remove every Note row of the raw contact. Any other text is upserted:
		// with no existing note row it is inserted, otherwise all note rows matching the selection
		// are updated to this text.
		if ((this.note == null) || ("".equals(this.note))) {
			context.getContentResolver().delete(
					ContactsContract.Data.CONTENT_URI, where, null);
		} else {
			contentValues.clear();
			contentValues.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
			contentValues.put(
					ContactsContract.CommonDataKinds.Note.NOTE, this.note);
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, null, where, null,
					null);
			if (cursor.getCount() == 0) {
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, contentValues);
			} else {
				context.getContentResolver().update(
						ContactsContract.Data.CONTENT_URI, contentValues,
						where, null);
			}
			cursor.close();
		}
		return true;
	}

	/** The contact's photo: from the private store for a local contact, else from the provider. */
	public byte[] loadPhoto(Context context) {
		if (isLocal) {
			return ContactSync.getContactPhoto(contactId, context);
		}
		InputStream in = null;
		try {
			in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
			// A null stream means the provider holds no photo for this contact, and the method
			// returns null.
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns no more bytes; the resulting array
			// holds the photo exactly as stored.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Logger.error("ContactDetails", "loadPhoto: " + e.getMessage());
			return null;
		} finally {
			// The stream is closed on every path; an error while closing is ignored because the
			// bytes are already read or the failure was already logged.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing left to read
				}
			}
		}
	}

	/**
	 * Passes null to savePhoto, the same method restoreBytes uses with real data.
	 */
	public void deletePhoto(Context context) {
		savePhoto(null, context);
	}

	/** The contact's private data (its photo) before it moves to the system contacts. */
	public byte[] snapshot(Context context) {
		// Returns null when there is no photo or reading fails, which restoreBytes treats as
		// nothing to restore.
		return loadPhoto(context);
	}

	/** Puts the private data taken by snapshot back on the contact under its new id. */
	public void restoreBytes(byte[] data, Context context) {
		// Null or empty data is skipped, so restoring a snapshot of a contact without a photo
		// leaves the new contact's photo as it is.
		if (data != null && data.length > 0) {
			savePhoto(data, context);
		}
	}

	/**
	 * Accepts the codes -1 through 8 inclusive and rejects everything else, for example 9 or -2.
	 * It is the single gate for IM protocol codes on load, batch insert and update.
	 */
	public static boolean isValidType(int subType) {
		switch (subType) {
		case -1:
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return true;
		}
		return false;
	}
}

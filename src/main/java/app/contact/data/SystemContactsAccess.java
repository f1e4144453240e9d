/*
 * Reads the Android contacts provider through a ContentResolver and turns its phone, email and
 * contact rows into the app's Contact, ContactDetails, PhoneRecord and ContactInfo objects, or
 * returns raw sorted cursors to callers. Apart from the empty constructor, all methods are static
 * and share no state, and each one builds its own projection, selection and sort order. Cursors
 * opened and read here are closed in finally blocks, but the methods that return a Cursor leave
 * closing to the caller. Several loaders group phone rows by contact id in a HashMap, so one
 * contact collects all its numbers in the order they are first seen. Most failures are caught as
 * Throwable and logged, and the method then returns null, zero, or the partly filled result.
 * getFullContactByContactId chains getSimpleContactByContactId, copyContact and the ContactDetails
 * loaders, and queryContacts builds on loadContacts.
 */
package app.contact.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.DateTextUtil;
import app.util.Logger;
import app.util.CompatStringUtil;
import app.common.base.data.contacts.ContactInfo;

public class SystemContactsAccess {
    /**
     * The class has no fields, so creating an instance gives nothing the static methods need.
     */
    public SystemContactsAccess(){
    }

    /**
     * Puts one entry per distinct non-empty display name into the caller's map, mapping the name
     * to that contact's photo id. If two contacts share a name, the later row overwrites the
     * earlier one, and any entry already in the map under that name is replaced. With a null
     * argument the method returns at once. If the query fails part way, the entries put before the
     * failure stay in the map.
     */
    public static void fillDisplayNamePhotoIds(Context context, HashMap<String, Long> nameRelations) {
        if (context == null || nameRelations == null) {
            return;
        }
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = {
                    //0
                    Contacts.DISPLAY_NAME,
                    //1
                    Contacts.PHOTO_ID,
            };
            cursor = cr.query(Contacts.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Columns are looked up by name, so the position notes in the projection are
                    // for reading only and reordering it does not change the result.
                    String displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                    long photoId = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
                    if (!DateTextUtil.isEmpty(displayName)) {
                        nameRelations.put(displayName, photoId);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("SystemContactsAccess", "getDisplayNameAndPhotoId error message:" + t.getMessage());
        } finally {
            // The close is wrapped in its own try so that an exception from close is swallowed
            // instead of escaping the finally block.
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Throwable t2) {
                // ignore, close failure
            }
        }
    }

    /**
     * Builds one Contact per phone row, not per person, so a contact with three numbers gives
     * three entries that each hold one number, and contactId is left unset. Entries come in
     * localized sort_key order. A null context gives null, and a query failure gives whatever was
     * collected before it, which may be an empty list.
     */
    public static ArrayList<Contact> getPhoneInviteData(Context context) {
        if ( context == null ) {
            return null;
        }

        ArrayList<Contact> contacts = new ArrayList<Contact>();

        // The SQL filter drops null numbers inside the provider, while empty strings still pass
        // and are skipped in the loop below.
        StringBuilder sb = new StringBuilder();
        sb.append(Phone.NUMBER).append(" not null");
        sb.append(" ");

        Cursor cursor = null;
        try {
            String[] projection = {
                    Phone._ID,
                    Phone.CONTACT_ID,
                    Phone.DISPLAY_NAME,
                    Phone.NUMBER,
                    "sort_key",
                    Phone.PHOTO_ID,
            };

            // sort_key is passed as a literal column name, and COLLATE LOCALIZED makes the
            // provider order rows by the device locale's collation.
            String sortOrder = "sort_key COLLATE LOCALIZED ASC";

            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    projection,
                    sb.toString(),
                    null,
                    sortOrder );

            if ( cursor != null ) {
                while( cursor.moveToNext() ) {
                    String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

                    if (DateTextUtil.isEmpty(number)) {
                        continue;
                    }

                    Contact contact = new Contact();
                    contact.isLocal = false;
                    contact.displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    contact.sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
                    // Phone entries here are built with 0 as the first ContactPhone argument,
                    // while the email entries in getPhoneAndEmailInviteData use 1. The second
                    // argument is fixed at 0 because TYPE is not in this projection.
                    contact.numbers.add(new ContactPhone(0, 0, number));
                    contact.photoId =  cursor.getLong(cursor.getColumnIndex( Phone.PHOTO_ID ));
                    contacts.add(contact);
                }
            }
        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "getPhoneInviteDataCursor error message:" + t.getMessage() );
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Runs the same query as getPhoneInviteData but merges rows by CONTACT_ID. The first row of a
     * contact sets its name, sort key and photo, and later rows only append numbers. For example,
     * rows (7,"111"), (7,"222"), (9,"333") give two entries: contact 7 with both numbers and
     * contact 9 with one. List order follows each contact's first row in sort_key order.
     */
    public static ArrayList<Contact> getPhoneInviteDataByContact(Context context) {
        if ( context == null ) {
            return null;
        }

        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // The map and the list hold the same Contact objects, so appending a number through the
        // map also updates the entry already in the list.
        HashMap<Long, Contact> mapIds = new HashMap<Long, Contact>();

        StringBuilder sb = new StringBuilder();
        sb.append(Phone.NUMBER).append(" not null");
        sb.append(" ");

        Cursor cursor = null;
        try {
            String[] projection = {
                    Phone._ID,
                    Phone.CONTACT_ID,
                    Phone.DISPLAY_NAME,
                    Phone.NUMBER,
                    "sort_key",
                    Phone.PHOTO_ID,
            };

            String sortOrder = "sort_key COLLATE LOCALIZED ASC";

            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    projection,
                    sb.toString(),
                    null,
                    sortOrder );

            if ( cursor != null ) {
                while( cursor.moveToNext() ) {
                    String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

                    if (DateTextUtil.isEmpty(number)) {
                        continue;
                    }

                    // one entry per contact, further numbers are appended to it
                    long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                    if (!mapIds.containsKey(contactId)) {
                        Contact contact = new Contact();
                        contact.contactId = contactId;
                        contact.isLocal = false;
                        contact.displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                        contact.sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
                        contact.numbers.add(new ContactPhone(0, 0, number));
                        contact.photoId =  cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
                        contacts.add(contact);
                        mapIds.put(contact.contactId, contact);
                    } else {
                        Contact c = mapIds.get(contactId);
                        c.numbers.add(new ContactPhone(0, 0, number));
                    }

                }
            }
        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "getPhoneInviteDataCursor error message:" + t.getMessage() );
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Works in two passes. The phone pass creates a plain Contact per visible contact, with each
     * number labelled by the provider's TYPE. The email pass then adds contacts that only have
     * emails, as ContactDetails objects. An email for a contact id already in the map is appended
     * only when that entry is a ContactDetails, so contacts created in the phone pass keep only
     * their numbers. A failure in the phone pass returns the numbers collected so far and skips
     * emails entirely.
     */
    public static ArrayList<Contact> getPhoneAndEmailInviteData(Context context) {
        if ( context == null ) {
            return null;
        }

        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // Values are typed as Object because the map holds both plain Contact and ContactDetails
        // entries, and the instanceof check in the email pass tells them apart.
        HashMap<Long, Object> mapIds = new HashMap<Long, Object>();

        StringBuilder sb = new StringBuilder();
        sb.append(Phone.NUMBER).append(" not null");
        sb.append(" ");

        Cursor cursor = null;
        try {
            String[] projection = {
                    Phone._ID,
                    Phone.CONTACT_ID,
                    Phone.DISPLAY_NAME,
                    Phone.NUMBER,
                    "sort_key",
                    Phone.PHOTO_ID,
                    Phone.IN_VISIBLE_GROUP,
                    Phone.TYPE
            };

            String sortOrder = "sort_key COLLATE LOCALIZED ASC";

            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    projection,
                    sb.toString(),
                    null,
                    sortOrder );

            if ( cursor != null ) {
                while( cursor.moveToNext() ) {
                    final String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

                    // Rows with IN_VISIBLE_GROUP equal to 0 belong to contacts outside any visible
                    // group and are skipped in both passes.
                    int inVisibleGroup = cursor.getInt(cursor.getColumnIndex(Phone.IN_VISIBLE_GROUP));

                    if (DateTextUtil.isEmpty(number) || inVisibleGroup == 0) {
                        continue;
                    }

                    long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                    int labelType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));

                    if (!mapIds.containsKey(contactId)) {
                        Contact contact = new Contact();
                        contact.contactId = contactId;
                        contact.isLocal = false;
                        contact.displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                        contact.sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
                        contact.numbers.add(new ContactPhone(0, labelType, number));
                        contact.photoId =  cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
                        contacts.add(contact);
                        mapIds.put(contact.contactId, contact);
                    } else {
                        ((Contact) mapIds.get(contactId)).numbers.add(new ContactPhone(0, labelType, number));
                    }
                }
            }
        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "getPhoneInviteDataCursor error message:" + t.getMessage() );
            // The finally block below still runs before this return, so the phone cursor is closed
            // on this path too.
            return contacts;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                // The variable is cleared so that the email query can reuse it.
                cursor = null;
            }
        }

        try {
            String[] projection = {
                    Email._ID,
                    Email.DISPLAY_NAME,
                    Email.CONTACT_ID,
                    Email.DATA1,
                    "sort_key",
                    Email.PHOTO_ID,
                    Email.IN_VISIBLE_GROUP
            };

            // No selection is given, so empty addresses and empty names are filtered in the loop.
            // Because this pass is unsorted, email-only contacts are appended after all phone
            // contacts, in the provider's order.
            cursor = context.getContentResolver().query(
                    Email.CONTENT_URI,
                    projection,
                    null,
                    null,
                    null );     // we do not need sorting

            if ( cursor != null ) {
                while( cursor.moveToNext() ) {
                    String email = cursor.getString(cursor.getColumnIndex(Email.DATA1));
                    String displayName = cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME));
                    int inVisibleGroup = cursor.getInt(cursor.getColumnIndex(Email.IN_VISIBLE_GROUP));

                    if (DateTextUtil.isEmpty(email) || DateTextUtil.isEmpty(displayName)
                            || inVisibleGroup == 0) {
                        continue;
                    }

                    long contactId = cursor.getLong(cursor.getColumnIndex(Email.CONTACT_ID));

                    if (!mapIds.containsKey(contactId)) {
                        ContactDetails contact = new ContactDetails();
                        contact.contactId = contactId;
                        contact.isLocal = false;
                        contact.displayName = displayName;
                        contact.sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
                        // Email entries use 1 as the first ContactPhone argument, which is how
                        // they differ from the phone entries built with 0.
                        contact.emails.add(new ContactPhone(1, 0, email));
                        contact.photoId = cursor.getLong(cursor.getColumnIndex(Email.PHOTO_ID));

                        contacts.add(contact);
                        mapIds.put(contact.contactId, contact);
                    } else {
                        Object existing = mapIds.get(contactId);
                        if ( existing instanceof ContactDetails) {
                            ((ContactDetails)existing).emails.add(new ContactPhone(1, 0, email));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("SystemContactsAccess",
                    "getEmailInviteData error message:" + t.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mapIds.clear();
        }

        return contacts;
    }

    /**
     * Holds one phone row for getUploadData: the owning contact id, the number, and the display
     * name taken from that row.
     */
    public static class PhoneRecord {
        public long contactId;
        public String number;
        public String displayName;
    }

    /**
     * Returns one PhoneRecord per non-empty number, without grouping or sorting. The result is
     * null for a null context, a null cursor or any failure, and an empty list when the provider
     * has no phone rows.
     */
    public static ArrayList<PhoneRecord> getUploadData(Context context) {
        if (context == null) {
            return null;
        }

        ArrayList<PhoneRecord> phones = null;

        // query all phone numbers;
        Cursor cursor = null;
        try {
            String[] projection = {
                    //0
                    Phone.CONTACT_ID,
                    //1
                    Phone.NUMBER,
                    //2
                    Phone.DISPLAY_NAME
            };

            cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);

            if (cursor != null) {
                phones = new ArrayList<PhoneRecord>();

                while (cursor.moveToNext()) {
                    // The record is created before the emptiness check; a skipped record is simply
                    // dropped, and contactId is read only for records that are kept.
                    PhoneRecord phone = new PhoneRecord();
                    phone.number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    phone.displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    if (DateTextUtil.isEmpty(phone.number)) {
                        continue;
                    }
                    phone.contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                    phones.add(phone);
                }
            }
        } catch (Throwable t) {
            Logger.error("SystemContactsAccess", "getUploadData error message:" + t.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return phones;
    }

    /**
     * Returns 0 when no contact matches or on any failure. A null context also ends up as 0,
     * because getContentResolver is called inside the try and the resulting exception is caught.
     * The id is written into the selection as a numeric literal, so no selection args are needed.
     */
    public static long getPhotoIdByContactId(Context context, long contactId) {
        long photoId = 0L;
        Cursor cursor = null;

        String[] projection = new String[] { Contacts.PHOTO_ID };
        String selection = Contacts._ID + " = " + contactId;

        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(
                    Contacts.CONTENT_URI,
                    projection,
                    selection,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                photoId = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
            }

        } catch (Throwable t) {
            Logger.error("SystemContactsAccess", "getPhotoIdByContactId error message:" + t.getMessage());
            return 0L;
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return photoId;
    }

    /**
     * Returns a Contact with isLocal false even when no row matches; fillFromCursor then leaves
     * its other fields as the Contact constructor set them. The result is null only for a null
     * context or a query failure.
     */
    public static Contact getSimpleContactByContactId(Context context, long contactId) {
        if (context == null) {
            return null;
        }
        Contact contact = new Contact();
        contact.isLocal = false;
        String[] projection = new String[]{
                Contacts._ID,
                Contacts.DISPLAY_NAME,
                Contacts.PHOTO_ID,
        };

        String selection = Contacts._ID + " = " + contactId;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Contacts.CONTENT_URI,
                    projection,
                    selection,
                    null,
                    null);
            fillFromCursor(contact, cursor);
        } catch (Throwable t) {
            Logger.error("SystemContactsAccess", "getSimpleContactByContactId query error! message:" + t.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contact;
    }

    /**
     * Returns the open cursor itself, so the caller must close it. A non-null prefix is appended
     * as a raw SQL condition after " and ". For example, the prefix "display_name like 'A%'" gives
     * the selection Phone.NUMBER + " not null  and display_name like 'A%'". The result is null for
     * a null context or a failed query, or whatever null the provider returns.
     */
    public static Cursor getPhoneInviteDataCursor(Context context,
            String prefix) {
        if ( context == null ) {
            return null;
        }

        Cursor retCursor = null;
        StringBuilder sb = new StringBuilder();
        sb.append(Phone.NUMBER).append(" not null");
        sb.append(" ");
        if (prefix != null) {
            sb.append(" and ");
            sb.append(prefix);
        }

        try {
            String[] projection = {
                    Phone._ID,
                    Phone.CONTACT_ID,
                    Phone.DISPLAY_NAME,
                    Phone.NUMBER,
                    "sort_key",
                    Phone.PHOTO_ID
            };

            String sortOrder = "sort_key COLLATE LOCALIZED ASC";

            retCursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    projection,
                    sb.toString(),
                    null,
                    sortOrder );

        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "getPhoneInviteDataCursor error message:" + t.getMessage() );
            retCursor = null;
        }
        return retCursor;
    }

    /**
     * Queries aggregated contacts, one row per contact, and uses the prefix as the whole
     * selection, so a null prefix selects every contact. Rows are in localized sort_key order, and
     * the caller owns and closes the returned cursor.
     */
    public static Cursor getContactDisplayDataCursor(Context context,
            String prefix) {
        if ( context == null ) {
            return null;
        }

        Cursor retCursor = null;

        String selectionString = null;
        if (prefix != null) {
            selectionString = prefix;
        }
        try {
            String[] projection = {
                    Contacts._ID,
                    Contacts.PHOTO_ID,
                    Contacts.DISPLAY_NAME,
                    "sort_key",
            };

            String sortOrder = "sort_key COLLATE LOCALIZED ASC";

            retCursor = context.getContentResolver().query(
                    Contacts.CONTENT_URI,
                    projection,
                    selectionString,
                    null,
                    sortOrder );
        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "getContactDisplayDataCursor error message:" + t.getMessage() );
            retCursor = null;
        }
        return retCursor;
    }

    public static Cursor getEmailInviteDataCursor(Context context,
            String prefix) {
        if (context == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // Both null and empty addresses are excluded in SQL here, unlike
        // getPhoneAndEmailInviteData, which filters them in Java.
        sb.append(Email.DATA1).append(" not null and ").append(Email.DATA1).append(" != '' ");
        if (prefix != null) {
            sb.append(" and ").append(prefix);
        }

        Cursor retCursor = null;
        try {
            String[] projection = {
                    Email._ID,
                    Email.CONTACT_ID,
                    Email.DISPLAY_NAME,
                    Email.DATA1,
                    "sort_key",
                    Email.PHOTO_ID
            };

            // The caller owns the returned cursor and must close it; null comes back for a null
            // context or a failed query.
            retCursor = context.getContentResolver().query(
                    Email.CONTENT_URI,
                    projection,
                    sb.toString(),
                    null,
                    null );     // we do not need sorting

        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "getEmailInviteDataCursor error message:" + t.getMessage() );
            return null;
        }
        return retCursor;
    }

    /**
     * Checks the raw contacts table, so the result is true when at least one raw contact row
     * carries this contact_id. A null context, a null cursor and a failed query all give false.
     */
    public static boolean contactExist(Context context, long contactId) {
        if (context == null) {
            return false;
        }
        boolean bFound = false;
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        sb.append("contact_id");
        sb.append(" = ");
        sb.append(contactId);
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(
                    RawContacts.CONTENT_URI,
                    new String[] { RawContacts._ID },
                    sb.toString(),
                    null,
                    null );

            // getCount is enough here because only the presence of a row matters, so the cursor is
            // never moved.
            bFound = cursor != null && cursor.getCount() > 0;
        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "contactExist query error! message:" + t.getMessage() );
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }
        return bFound;
    }

    /**
     * Deletes every raw contact row that belongs to the aggregated contact id and returns the
     * count the provider reports. The result is 0 for a null context or a failed delete.
     */
    public static int deleteRawContactsByContactId(Context context, long contactId) {
        if (context == null) {
            return 0;
        }
        int nDeleted = 0;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(RawContacts.CONTACT_ID);
            sb.append(" = ");
            sb.append(contactId);
            ContentResolver cr = context.getContentResolver();
            nDeleted += cr.delete(RawContacts.CONTENT_URI, sb.toString(), null);
        } catch (Throwable t) {
            Logger.error("SystemContactsAccess", "getContactIdsByPhoneNumber error message:" + t.getMessage());
        }
        return nDeleted;
    }

    /**
     * Matches the stored number string exactly, so the same number saved in a different format is
     * not found, and only the first matching row is used. Returns null when nothing matches or on
     * any failure, and that failure is not logged.
     */
    public static Contact getContactByPhoneNumber(Context context, String number) {
        String[] projection = new String[]{
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.CONTACT_ID,
                Phone.PHOTO_ID
        };

        Cursor cursor = null;
        Contact contact = null;
        try {
            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    projection,
                    Phone.NUMBER + " = ?",
                    new String[] { number },
                    null );

            if ( cursor != null ) {
                if ( cursor.moveToFirst() ) {
                    // Name and id are read by position, 0 and 2, so they depend on the projection
                    // order above.
                    String name = cursor.getString( 0 );
                    long id = cursor.getLong( 2 );
                    contact = new Contact();
                    contact.displayName = name;
                    contact.contactId = id;
                    contact.photoId = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
                }
            } else {
                Logger.debug( "SystemContactsAccess", "getPeople null" );
            }
        } catch ( Throwable t ) {
            contact = null;
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return contact;
    }

    /**
     * Returns every non-empty number of the contact, each with type 0 and the provider's TYPE as
     * subType. The list is empty for an unknown id, and null for a null cursor or any failure,
     * including a null context, which fails inside the try.
     */
    public static ArrayList<ContactPhone> getPhoneNumbersContactsDataByContactId(Context context,
            long contactId) {
        ArrayList<ContactPhone> phones = null;


        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    new String[] { Phone.TYPE, Phone.NUMBER },
                    Phone.CONTACT_ID + " = " + contactId,
                    null,
                    null );

            if ( cursor != null ) {
                phones = new ArrayList<ContactPhone>();

                while ( cursor.moveToNext() ) {
                    ContactPhone phone = new ContactPhone();
                    phone.type = 0;
                    phone.subType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                    phone.number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    if (!DateTextUtil.isEmpty(phone.number)) {
                        phones.add(phone);
                    }
                }
            }
        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "getPhoneNumbersContactsDataByContactId error message:" + t.getMessage() );
            return null;
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return phones;
    }

    /**
     * If the simple lookup returns null, copyContact does nothing and the details object keeps its
     * defaults. The load calls still run either way. The copy comes first, so id, name and photo
     * are set before the ContactDetails loaders run.
     */
    public static ContactDetails getFullContactByContactId(Context context, long contactId) {
        if (context == null) {
            return null;
        }
        ContactDetails contactDetails = new ContactDetails();

        Contact simpleContact = getSimpleContactByContactId(context, contactId);
        copyContact(simpleContact, contactDetails);

        // collect details data
        contactDetails.collectNumbers(context, contactDetails.items);
        contactDetails.loadEmails(context);
        contactDetails.loadIms(context);
        contactDetails.loadNotes(context);
        contactDetails.loadAddresses(context);
        contactDetails.loadEvents(context);

        return contactDetails;
    }

    /**
     * Counts raw contact rows not flagged as deleted by reading the first column of the first row.
     * It returns 0 when no row comes back, for a null context, or when the query fails.
     */
    public static int getCountOfContacts(Context context) {
        if (context == null) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        String[] projection =  { RawContacts._COUNT };
        String selection = RawContacts.DELETED + " = 0";
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(RawContacts.CONTENT_URI, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Throwable t) {
            Logger.error("SystemContactsAccess", "getCountOfContacts query error! message:" + t.getMessage());
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Uses the same exact number match as getContactByPhoneNumber but returns only the name. It
     * gives an empty string rather than null when nothing matches, when the cursor is null, or on
     * any failure.
     */
    public static String getDisplayNameByPhoneNumber(Context context, String number) {
        String[] projection = new String[]{
                Phone.DISPLAY_NAME,
                Phone.NUMBER
        };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    projection,
                    Phone.NUMBER + " = ?",
                    new String[] { number },
                    null );

            if ( cursor != null ) {
                if ( cursor.moveToFirst() ) {
                    String name = cursor.getString( 0 );
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed on this path.
                    return name;
                }
            } else {
                Logger.debug( "SystemContactsAccess", "getPeople null" );
            }
        } catch ( Throwable t ) {
            return "";
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * Returns 0 when either argument is null; otherwise it passes on whatever
     * ContactDetails.insertNew returns.
     */
    public static long insertContact(Context context, ContactDetails contact) {

        if (context == null || contact == null) {
            return 0;
        }

        return contact.insertNew(context);
    }

    /**
     * Copies only isLocal, displayName, contactId and photoId; sortKey and numbers are left
     * untouched on dest.
     */
    public static void copyContact(Contact src, ContactDetails dest) {
        if (src == null || dest == null) {
            return;
        }

        dest.isLocal = src.isLocal;
        dest.displayName = src.displayName;
        dest.contactId = src.contactId;
        dest.photoId = src.photoId;
    }

    /**
     * Reads only the first row, so the cursor must contain the Contacts _ID, DISPLAY_NAME and
     * PHOTO_ID columns. An empty cursor leaves the contact unchanged.
     */
    public static void fillFromCursor(Contact contact, Cursor cursor) {
        if (contact == null || cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            contact.displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            contact.contactId = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
            contact.photoId = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
        }
    }

    /**
     * Returns the same sorted columns as getContactDisplayDataCursor in a different order, so
     * positional reads must follow this projection. The caller must close the cursor, and a
     * failure leaves the result null.
     */
    public static Cursor getContactsForImportCursor(Context context, String prefix) {
        if (context == null) {
            return null;
        }

        Cursor retCursor = null;
        String selection = null;
        if (prefix != null) {
            selection = prefix;
        }

        String[] projection = new String[] {
                Contacts._ID,
                Contacts.DISPLAY_NAME,
                Contacts.PHOTO_ID,
                "sort_key"
        };

        try {
            retCursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection,
                    selection, null, "sort_key COLLATE LOCALIZED ASC");


        } catch (Throwable t) {
            Logger.error("SystemContactsAccess",
                    "getContactsForImport query error! message:" + t.getMessage());
        }

        return retCursor;
    }

    /**
     * Collects the non-empty number strings of one contact. The result is null for a null context,
     * a null cursor or any failure, and an empty list for an unknown id.
     */
    public static ArrayList<String> getPhoneNumbersByContactId(Context context, long contactId) {
        if (context == null) {
            return null;
        }

        ArrayList<String> numbers = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = " + contactId, null, null);

            if ( cursor != null ) {
                numbers = new ArrayList<String>();

                while ( cursor.moveToNext() ) {
                    String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    if (!DateTextUtil.isEmpty(number)) {
                        numbers.add(number);
                    }
                }
            }
        } catch ( Throwable t ) {
            Logger.error( "SystemContactsAccess",
                    "getPhoneNumbersByContactId error message:" + t.getMessage() );
            return null;
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return numbers;
    }
    /**
     * Every system contact that has phone numbers, one entry per contact with all its numbers
     * (phone rows of type 0, labelled with the provider's type). Null for a null context.
     */
    public static ArrayList<Contact> loadContacts(Context context) {
        if (context == null) {
            return null;
        }
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        HashMap<Long, Contact> byId = new HashMap<Long, Contact>();
        Cursor cursor = null;
        try {
            // No sort order is given, so list order follows the provider's order of each contact's
            // first phone row. Every column below is read by its position in this projection.
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_ID },
                    null, null, null);
            // Checking the cursor in the loop condition means a null cursor ends with an empty
            // list rather than null.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(2);
                if (DateTextUtil.isEmpty(number)) {
                    continue;
                }
                long contactId = cursor.getLong(0);
                Contact contact = byId.get(contactId);
                if (contact == null) {
                    contact = new Contact();
                    contact.isLocal = false;
                    contact.contactId = contactId;
                    contact.displayName = cursor.getString(1);
                    // The sort key is derived from the display name through
                    // CompatStringUtil.convertTextAlt instead of the provider's sort_key column,
                    // and a null name is passed in as "".
                    contact.sortKey = CompatStringUtil.convertTextAlt(contact.displayName == null ? "" : contact.displayName);
                    contact.photoId = cursor.getLong(4);
                    byId.put(contactId, contact);
                    contacts.add(contact);
                }
                // This runs for every kept row, including the first one of a contact, so each
                // contact's numbers keep the row order.
                contact.numbers.add(new ContactPhone(0, cursor.getInt(3), number));
            }
        } catch (Throwable t) {
            Logger.error("SystemContactsAccess", "loadContacts error message:" + t.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /** The system contacts of loadContacts as the dialer lists them, each with its index initial. */
    public static ArrayList<ContactInfo> queryContacts(Context context) {
        // Null comes back only for a null context, because loadContacts returns a partial list on
        // query failures.
        ArrayList<Contact> contacts = loadContacts(context);
        if (contacts == null) {
            return null;
        }
        ArrayList<ContactInfo> infos = new ArrayList<ContactInfo>();
        for (Contact contact : contacts) {
            ContactInfo info = new ContactInfo();
            info.isLocal = false;
            info.contactId = contact.contactId;
            info.displayName = contact.displayName;
            info.sortKey = contact.sortKey;
            info.photoId = contact.photoId;
            // The ContactInfo shares the same numbers list object as the Contact, so a change
            // through either one is seen by both.
            info.numbers = contact.numbers;
            String key = contact.sortKey == null ? "" : contact.sortKey.trim();
            // Takes the first character of the trimmed sort key in upper case, or "#" when the key
            // is null or blank. For example, " zhang" gives "Z" and "  " gives "#".
            info.initial = key.length() == 0 ? "#" : key.substring(0, 1).toUpperCase();
            infos.add(info);
        }
        return infos;
    }
}

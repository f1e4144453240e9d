/*
 * Stores and reads rows of the matchedfriend SQLite table, which links found users to local
 * contacts under an authority id. Each method gets the writable database through DatabaseUtil,
 * runs one insert, query, update or delete, and closes it with DatabaseUtil.closeResources, so no
 * connection is kept between calls. Inserts take their values from a UserProfile, and reads build
 * Friend objects. Several public methods simply delegate to getFriendsByAuthorityId,
 * updateMatchedFriend, deleteByLocalId or deleteByFoundUserId.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.group.session.UserProfile;
import app.util.Logger;
import ws.cysano.im.model.friends.Friend;

public class MatchedFriendDao {

    public static boolean saveMatchedFriend(UserProfile userProfile, Context context) {
        if (userProfile == null || context == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        // Column mapping: endTime to kexinId, timestamp to foundUserId, count to localId, enabled
        // to isHidden as 1 or 0, text to the phone number, name to the email, url to the contact
        // name, and level to authorityId.
        cv.put("kexinId", Long.valueOf(userProfile.endTime));
        cv.put("foundUserId", Long.valueOf(userProfile.timestamp));
        cv.put("localId", Integer.valueOf(userProfile.count));
        cv.put("isHidden", Integer.valueOf(userProfile.enabled ? 1 : 0));
        cv.put("matchedPhoneNumber", userProfile.text);
        cv.put("matchedEmail", userProfile.name);
        cv.put("contactName", userProfile.url);
        cv.put("authorityId", Integer.valueOf(userProfile.level));
        // getHelper is called before the static DatabaseUtil.helper field is read on the next
        // line; its return value is not used here.
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        long resultId = db.insert("matchedfriend", null, cv);
        // insert returns the new row id, or -1 on failure. On success the id is stored in status
        // through its decimal string, so an id above Integer.MAX_VALUE would throw
        // NumberFormatException. The method returns true in both cases.
        if (resultId > 0) {
            userProfile.status = Integer.parseInt("" + resultId);
        }
        DatabaseUtil.closeResources(db, null);
        return true;
    }

    public static void deleteById(long id, Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        String sql = "delete from matchedfriend where id = ?";
        // The id is bound as a parameter rather than written into the SQL text.
        db.execSQL(sql, new Long[]{Long.valueOf(id)});
        DatabaseUtil.closeResources(db, null);
    }

    public static void deleteByFoundUserId(long foundId, Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        String sql = "delete from matchedfriend where foundUserId = ?";
        db.execSQL(sql, new Long[]{Long.valueOf(foundId)});
        DatabaseUtil.closeResources(db, null);
    }

    public static ArrayList<Friend> getFriendsByAuthorityId(int authorityId, Context context) {
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        ArrayList<Friend> friends = new ArrayList<>();
        // matchedEmail is selected, but its value is never copied into the Friend.
        String[] columns = {"id", "kexinId", "foundUserId", "localId", "isHidden", "matchedPhoneNumber", "matchedEmail", "contactName", "authorityId"};
        String selection = "authorityId = ?";
        String[] selectionArgs = {"" + authorityId};
        Cursor cursor = db.query("matchedfriend", columns, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Friend friend = new Friend();
            friend.id = cursor.getInt(cursor.getColumnIndex("id"));
            // kexinId is read with getInt, so a value outside the int range is cut to 32 bits.
            // foundUserId and localId are read as long.
            friend.kID = cursor.getInt(cursor.getColumnIndex("kexinId"));
            friend.userId = cursor.getLong(cursor.getColumnIndex("foundUserId"));
            friend.contactsId = cursor.getLong(cursor.getColumnIndex("localId"));
            // isHidden is true only when the stored value is exactly 1.
            friend.isHidden = cursor.getInt(cursor.getColumnIndex("isHidden")) == 1;
            friend.nickName = cursor.getString(cursor.getColumnIndex("contactName"));
            friend.number = cursor.getString(cursor.getColumnIndex("matchedPhoneNumber"));
            friend.authorityId = cursor.getInt(cursor.getColumnIndex("authorityId"));
            friends.add(friend);
        }
        DatabaseUtil.closeResources(db, cursor);
        // When no row matches, the result is an empty list, never null.
        return friends;
    }

    public static boolean hasRecord(int authorityId, Context context) {
        if (context == null) {
            return false;
        }
        String[] colums = {"id"};
        String selection = "authorityId = ?";
        String[] selectionArgs = {"" + authorityId};
        boolean isRecordExsit = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseUtil.getHelper(context);
            db = DatabaseUtil.helper.getWritableDatabase();
            // " limit 1" is appended to the selection, so the query stops at the first match and
            // the count is 0 or 1.
            cursor = db.query("matchedfriend", colums, selection + " limit 1", selectionArgs, null, null, null);
            isRecordExsit = cursor != null && cursor.getCount() > 0;
        } catch (Throwable e) {
            Logger.error("MatchedFriendTableOperation", "has Record error!");
        } finally {
            DatabaseUtil.closeResources(db, cursor);
        }
        return isRecordExsit;
    }

    public static void deleteByLocalId(long localId, Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        String sql = "delete from matchedfriend where localId = ?";
        db.execSQL(sql, new Long[]{Long.valueOf(localId)});
        DatabaseUtil.closeResources(db, null);
    }

    public static void deleteByAuthorityId(int authorityId, Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        String sql = "delete from matchedfriend where authorityId = ?";
        // Removes every row for this authority id, whatever its found user or contact.
        db.execSQL(sql, new Integer[]{authorityId});
        DatabaseUtil.closeResources(db, null);
    }

    public static void deleteAll(Context context) {
        SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
        String sql = "delete from matchedfriend";
        // Removes every row but keeps the table itself.
        db.execSQL(sql);
        DatabaseUtil.closeResources(db, null);
    }

    public static boolean updateMatchedFriend(long id, long localId, boolean isHidden, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("localId", Long.valueOf(localId));
        // Here isHidden is stored as a Boolean, while saveMatchedFriend stores it as the Integer 1
        // or 0.
        cv.put("isHidden", Boolean.valueOf(isHidden));
        StringBuffer where = new StringBuffer();
        where.append("id").append("  = ?");
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        db.update("matchedfriend", cv, where.toString(), new String[]{String.valueOf(id)});
        DatabaseUtil.closeResources(db, null);
        // Returns true whether or not any row had that id.
        return true;
    }

    public static ArrayList<Friend> getFriends(int authorityId, Context context) {
        return getFriendsByAuthorityId(authorityId, context);
    }

    /**
     * Same query as getFriends: both return every row for the authority id.
     */
    public static ArrayList<Friend> getMatchedFriends(int authorityId, Context context) {
        return getFriendsByAuthorityId(authorityId, context);
    }

    public static boolean updateContactId(long id, long localId, boolean isHidden, Context context) {
        // Identical to updateMatchedFriend; the same arguments are passed straight through.
        return updateMatchedFriend(id, localId, isHidden, context);
    }

    /** The contact is gone: its matches go with it. */
    public static void clearContactId(long localId, Context context) {
        deleteByLocalId(localId, context);
    }

    /**
     * Performs the same delete as clearContactId: every match for the local contact id is removed.
     */
    public static void removeContact(long localId, Context context) {
        deleteByLocalId(localId, context);
    }

    public static void deleteMatchedFriend(long foundUserId, Context context) {
        // Removes the rows for this found user under every authority id, not just one.
        deleteByFoundUserId(foundUserId, context);
    }
}

/*
 * Keeps friend profile details in the friendDetail table, keyed by the kId column. Text fields
 * pass through LocalCrypto.encryptTextWithId before they are written. Profile fields use the
 * current user's id from AppState, while presence text uses the friend's authorityId. Each method
 * calls DatabaseUtil.getHelper(context), works on the database from DatabaseUtil.helper, and
 * closes it through DatabaseUtil.close. Reads fill a FriendDetail through its readFromCursor
 * method. Insert, update and presence update all write the same row shape, with presence text
 * stored in data1.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.group.session.FriendDetail;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UserPresenceChangedIndication;
import ws.cysano.im.model.friends.Friend;

public class FriendDetailDao {
    /**
     * modify friend presence msg (data1)
     *
     * @param presenceIndication presence of friend msg
     * @param context            context
     */
    public static boolean updateFriendPresence(UserPresenceChangedIndication presenceIndication, Context context) {
        // Returns false without touching the database for null input or an empty presence message,
        // so an empty message never clears data1.
        if (null == presenceIndication || context == null || DateTextUtil.isEmpty(presenceIndication.pszPresenceMsg)) {
            return false;
        }

        // The friend must already be in AppState's friend list, or nothing is written.
        Friend friend = AppState
                .getInstance()
                .getFriends()
                .getFriend(presenceIndication.Friend);
        if (null == friend) {
            Logger.error("updateFriendPresence", "friend not found:" + presenceIndication.Friend);
            return false;
        }

        int authorityId = friend.authorityId;
        String msg = presenceIndication.pszPresenceMsg;

        /**
         * encrypt
         */
        LocalCrypto crypto = new LocalCrypto();
        // Encrypted with the friend's authorityId, not with the current user id that insertDetail
        // and updateDetail use.
        msg = crypto.encryptTextWithId(msg, authorityId);

        ContentValues values = new ContentValues();
        values.put("data1", msg);

        StringBuffer whereCause = new StringBuffer();
        // The key column is bound as a ? argument, and the friend's kID is passed as text through
        // String.valueOf.
        whereCause.append("kId").append("  = ?");

        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        // Changes only an existing row with the friend's kID. If no such row exists nothing
        // changes, and true is still returned.
        db.update("friendDetail",
                values, whereCause.toString(),
                new String[]{String.valueOf(friend.kID)});
        DatabaseUtil.close(db, null);
        return true;
    }

    public static boolean insertDetail(FriendDetail detail, Context context) {
        if (detail == null || context == null) {
            return false;
        }
        // encrypt the detail fields with the current user's id
        int authorityId = AppState.getInstance().getUserId();
        // city, state, email, birthday, company and aboutMe are encrypted, while kId, gender,
        // countryId and countryName are written as given.
        LocalCrypto crypto = new LocalCrypto();
        // String concatenation turns the numeric countryId into text.
        String countryId = "" + detail.countryId;
        String city = detail.city;
        city = crypto.encryptTextWithId(city, authorityId);
        String state = detail.state;
        state = crypto.encryptTextWithId(state, authorityId);
        String email = detail.email;
        email = crypto.encryptTextWithId(email, authorityId);
        String birthday = detail.birthday;
        birthday = crypto.encryptTextWithId(birthday, authorityId);
        String company = detail.company;
        company = crypto.encryptTextWithId(company, authorityId);
        String aboutme = detail.aboutMe;
        aboutme = crypto.encryptTextWithId(aboutme, authorityId);

        // Concatenation also means a null countryName is stored as the text null.
        String country = "" + detail.countryName;
        ContentValues values = new ContentValues();
        values.put("kId", detail.kID);
        values.put("gender", detail.gender);
        values.put("countryId", countryId);
        values.put("countryName", country);
        values.put("city", city);
        values.put("state", state);
        values.put("email", email);
        values.put("birthday", birthday);
        values.put("company", company);
        values.put("aboutMe", aboutme);
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        // The insert's row id, or -1 on failure, is narrowed to int and stored in detail.id. The
        // method returns true either way.
        detail.id = (int) db.insert("friendDetail", null, values);
        DatabaseUtil.close(db, null);
        return true;
    }

    public static boolean updateDetail(FriendDetail detail, Context context) {
        if (detail == null || context == null) {
            return false;
        }

        // encrypt the detail fields with the current user's id
        int authorityId = AppState.getInstance().getUserId();
        LocalCrypto crypto = new LocalCrypto();
        String countryId = "" + detail.countryId;
        String city = detail.city;
        city = crypto.encryptTextWithId(city, authorityId);
        String state = detail.state;
        state = crypto.encryptTextWithId(state, authorityId);
        String email = detail.email;
        email = crypto.encryptTextWithId(email, authorityId);
        String birthday = detail.birthday;
        birthday = crypto.encryptTextWithId(birthday, authorityId);
        String company = detail.company;
        company = crypto.encryptTextWithId(company, authorityId);
        String aboutme = detail.aboutMe;
        aboutme = crypto.encryptTextWithId(aboutme, authorityId);
        String presenceMsg = "";
        // data1 is only written when presenceMsg is not empty, so an update with no presence
        // message keeps the stored presence text.
        if (!DateTextUtil.isEmpty(detail.presenceMsg)) {
            presenceMsg = crypto.encryptTextWithId(detail.presenceMsg, authorityId);
        }

        String country = "" + detail.countryName;
        ContentValues values = new ContentValues();
        values.put("countryId", countryId);
        values.put("countryName", country);
        values.put("gender", detail.gender);
        values.put("city", city);
        values.put("state", state);
        values.put("email", email);
        values.put("birthday", birthday);
        values.put("company", company);
        values.put("aboutMe", aboutme);
        if (!DateTextUtil.isEmpty(detail.presenceMsg)) {
            values.put("data1", presenceMsg);
        }

        StringBuffer whereCause = new StringBuffer();
        whereCause.append("kId").append("  = ?");

        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        // Rewrites every profile column of the row with this kID. No row is created if none
        // exists.
        db.update("friendDetail",
                values, whereCause.toString(),
                new String[]{String.valueOf(detail.kID)});
        DatabaseUtil.close(db, null);
        return true;
    }

    public static boolean loadDetail(FriendDetail detail, Context context) {
        if (detail == null || context == null) {
            return false;
        }

        String[] columns = null;
        StringBuffer selection = new StringBuffer();
        selection.append("kId").append("  = ? ");

        String selectionArgs[] = {String.valueOf(detail.kID)};
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        Cursor cursor = db.query("friendDetail", columns,
                selection.toString(), selectionArgs, null, null, null);

        // When no row matches, detail keeps its current values and the method still returns true.
        if (cursor.moveToFirst()) {
            detail.readFromCursor(cursor);
        }

        DatabaseUtil.close(db, cursor);
        return true;
    }

    public static boolean deleteDetail(long kID, Context context) {
        // A kID of 0 is rejected before any delete runs.
        if (kID == 0 || context == null) {
            return false;
        }

        StringBuffer whereCause = new StringBuffer();
        whereCause.append("kId").append("  = ? ");
        String whereArgs[] = {String.valueOf(kID)};
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        db.delete("friendDetail", whereCause.toString(),
                whereArgs);
        DatabaseUtil.close(db, null);
        return true;
    }

    public static FriendDetail findDetail(long kID, Context context) {
        if (context == null) {
            return null;
        }
        FriendDetail detail = null;
        String[] columns = null;
        StringBuffer selection = new StringBuffer();
        selection.append("kId").append("  = ? ");

        String selectionArgs[] = {String.valueOf(kID)};
        DatabaseUtil.getHelper(context);
        SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
        Cursor cursor = db.query("friendDetail", columns,
                selection.toString(), selectionArgs, null, null, null);

        // Returns null for a null context or when no row has this kID. Otherwise it returns a new
        // FriendDetail filled from the first row.
        if (cursor.getCount() != 0) {
            detail = new FriendDetail();
            if (cursor.moveToFirst()) {
                detail.readFromCursor(cursor);
            }
        }

        DatabaseUtil.close(db, cursor);
        return detail;
    }
}

package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.group.session.GroupState;
import app.util.Logger;

/**
 * The invitation links the user made, one row each in the invite table (schema in
 * app.aeskey.db.Schema). A GroupState carries them as the invite screens fill it: sessionId the
 * public id, lastTime the user id, startTime the invite id, endTime the circle, count the account.
 */
public class InviteRecorder {

	public static final String TABLE = "invite";
	private static final String TAG = "InviteRecorder";

	/** The account already made an invitation with this id. */
	public static boolean isInviteIdUsed(long inviteId, int authorityId, Context context) {
		Cursor c = null;
		try {
			c = DatabaseUtil.getHelper(context).getWritableDatabase().query(TABLE, new String[]{"_id"},
					"inviteId = ? AND authorityId = ?", new String[]{String.valueOf(inviteId), String.valueOf(authorityId)},
					null, null, null);
			return c.moveToFirst();
		} catch (Exception e) {
			Logger.error(TAG, "isInviteIdUsed: " + e.getMessage());
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static long saveInvite(GroupState invite, Context context) {
		ContentValues v = new ContentValues();
		v.put("publicUserId", invite.sessionId);
		v.put("userId", invite.lastTime);
		v.put("inviteId", invite.startTime);
		v.put("circleId", invite.endTime);
		v.put("authorityId", invite.count);
		v.put("time", System.currentTimeMillis());
		try {
			return DatabaseUtil.getHelper(context).getWritableDatabase().insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "saveInvite: " + e.getMessage());
			return -1;
		}
	}

	public static long record(GroupState invite, Context context) {
		return saveInvite(invite, context);
	}
}

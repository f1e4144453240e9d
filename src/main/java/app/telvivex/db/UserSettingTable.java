package app.telvivex.db;

import android.content.Context;

import app.util.Logger;

/** The settings kept for one account: the setting rows whose key ends in "_" and its id. */
public class UserSettingTable {

	public static void deleteByUser(int userId, Context context) {
		try {
			DatabaseUtil.getHelper(context).getWritableDatabase().delete("setting", "key LIKE ? ESCAPE '\\'",
					new String[]{"%\\_" + userId});
		} catch (Exception e) {
			Logger.error("UserSettingTable", "deleteByUser: " + e.getMessage());
		}
	}
}

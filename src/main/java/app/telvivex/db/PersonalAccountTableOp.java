package app.telvivex.db;

import android.content.Context;

/** The account's lock flags, kept with its other lock settings (AccountApi). */
public class PersonalAccountTableOp {

	public static void updateLockFlags(int userId, Context context, String flags) {
		AccountApi.saveLockFlags(userId, context, flags);
	}
}

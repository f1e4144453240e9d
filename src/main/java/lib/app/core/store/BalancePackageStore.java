package lib.app.core.store;

import android.content.Context;

import java.util.Vector;

import app.telvivex.db.SettingDatabase;

/**
 * Keeps the account's call packages from the last balance answer: the valid and the expired
 * package ids, each list stored as one comma-separated setting.
 */
public class BalancePackageStore {

	public static final String VALID_KEY = "balance_valid_packages";
	public static final String EXPIRED_KEY = "balance_expired_packages";

	public static void saveBalancePackages(Context context, Vector<String> valid, Vector<String> expired) {
		SettingDatabase.saveSetting(VALID_KEY, join(valid), context);
		SettingDatabase.saveSetting(EXPIRED_KEY, join(expired), context);
	}

	private static String join(Vector<String> ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (String id : ids) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(id);
			}
		}
		return sb.toString();
	}
}

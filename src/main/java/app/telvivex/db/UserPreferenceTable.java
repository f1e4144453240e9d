package app.telvivex.db;

import android.content.Context;

/** The account's chat preferences (ChatSettingDao's chatpersonalset rows). */
public class UserPreferenceTable {

	public static void deleteByUser(Context context, int userId) {
		ChatSettingDao.deleteChatSetting(context, userId);
	}
}

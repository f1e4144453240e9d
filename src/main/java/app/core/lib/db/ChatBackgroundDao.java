package app.core.lib.db;

import android.content.Context;

import app.countrycode.RangeRecord;
import app.telvivex.db.ChatSettingDao;

/**
 * The account's stored chat setting, whose text is the default chat background.
 */
public class ChatBackgroundDao {

	/** The chat setting row of the account (authority id); null for a null context. */
	public static RangeRecord getBackground(Context context, int authorityId) {
		return ChatSettingDao.loadChatSetting(context, authorityId);
	}
}

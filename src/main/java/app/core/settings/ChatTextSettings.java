package app.core.settings;

import android.content.Context;

import app.countrycode.RangeRecord;
import app.telvivex.db.ChatSettingDao;

/**
 * The chat screen's text settings: the font size level (0 normal, 1 middle, 2 large) chosen in
 * the appearance settings.
 */
public class ChatTextSettings {
	public int fontSizeLevel;

	/** The settings stored for this account (chatpersonalset's fontsize). */
	public static ChatTextSettings load(Context context, int authorityId) {
		ChatTextSettings settings = new ChatTextSettings();
		RangeRecord record = ChatSettingDao.loadChatSetting(context, authorityId);
		if (record != null) {
			settings.fontSizeLevel = record.count;
		}
		return settings;
	}
}

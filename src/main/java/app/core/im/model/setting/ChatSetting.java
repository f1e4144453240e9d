package app.core.im.model.setting;

import app.countrycode.RangeRecord;

/**
 * The account-wide chat appearance: the background and the font size (0 normal, 1 middle, else
 * large).
 */
public class ChatSetting {
	/** A stored image path, or a built-in background named "R.drawable...". */
	public String chatBackground;
	public int fontSize;

	/** The setting of a chatpersonalset row as ChatSettingDao reads it (text, count); null for null. */
	public static ChatSetting from(RangeRecord record) {
		if (record == null) {
			return null;
		}
		ChatSetting setting = new ChatSetting();
		setting.chatBackground = record.text;
		setting.fontSize = record.count;
		return setting;
	}
}

package app.chat.emoticon;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ws.cysano.sentry.R;

/**
 * The chat's smileys. In a message text a smiley is written as a backslash and its five-character
 * name; smileyMap gives, for each such code whose icon the app bundles (drawable
 * "smiley_" + the name without its trailing '_'), the icon's drawable id.
 */
public final class SmileyManager {

	public static final String[] smileyNames = {
			"smile", "laugh", "grins", "winks", "kiss_", "cool_", "shock", "angry", "crazy", "tears",
			"sleep", "sick_", "shy__", "love_", "heart", "broke", "thumb", "clap_", "bored", "scare"};

	public static final Map<String, Integer> smileyMap = new HashMap<>();

	static {
		for (String name : smileyNames) {
			String resName = "smiley_" + name.replaceAll("_+$", "");
			try {
				Field field = R.drawable.class.getField(resName);
				smileyMap.put("\\" + name, field.getInt(null));
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// no icon bundled for this smiley: its code stays plain text
			}
		}
	}

	private SmileyManager() {
	}
}

package app.common.constant;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ws.cysano.sentry.R;

/**
 * Titles the app stores as the name of one of its string resources (rather than as text), so
 * that they show in the phone's language: the map from each string resource's name to its id.
 */
public final class TitleResources {

	private static Map<String, Integer> titleMap;

	private TitleResources() {
	}

	public static synchronized Map<String, Integer> getTitleMap() {
		if (titleMap == null) {
			Map<String, Integer> map = new HashMap<>();
			for (Field field : R.string.class.getFields()) {
				if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
					try {
						map.put(field.getName(), field.getInt(null));
					} catch (IllegalAccessException e) {
						// public static fields of R are always readable
					}
				}
			}
			titleMap = Collections.unmodifiableMap(map);
		}
		return titleMap;
	}
}

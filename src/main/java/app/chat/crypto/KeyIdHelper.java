/*
 * Builds a key id prefix: the digit 1 followed by the app's version name with its dots removed, so
 * a.b.c gives 1abc.
 */
package app.chat.crypto;

import app.core.AppState;
import app.version.VersionUtil;

public class KeyIdHelper {

	public static String buildKeyIdPrefix() {
		String version = VersionUtil.getVersionName(AppState.getInstance().getContext());
		int value = 1;
		StringBuilder builder = new StringBuilder();
		builder.append(value);
		builder.append(version.replaceAll("\\.", ""));
		return builder.toString();
	}

}

package client.app.main.util;

import app.util.DateTextUtil;

/** Text checks for the private-number screens. */
public class TextUtil {

	/** Null and "" are empty. */
	public static boolean isEmpty(String text) {
		return DateTextUtil.isEmpty(text);
	}
}

package app.core.common.util;

import app.util.DateTextUtil;

public class StringHelper {

	public static boolean isEmpty(String str) {
		return DateTextUtil.isEmpty(str);
	}

	/** The width of a text in display units: a Chinese character counts 2, any other 1. */
	public static int getDisplayLength(String str) {
		return DateTextUtil.getChineseAwareLength(str);
	}
}

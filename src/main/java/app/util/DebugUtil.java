package app.util;

/**
 * The pinyin conversions used below API 14: the same spelling as PinyinHelper's.
 */
public class DebugUtil {

	public static String convertText(String text) {
		return PinyinHelper.convertText(text);
	}

	public static String convertTextAlt(String text) {
		return PinyinHelper.convertTextAlt(text);
	}

	public static String getInitial(String text) {
		return PinyinHelper.getInitial(text);
	}
}

package app.util;

/**
 * String checks shared by the screens; the same rules as DateTextUtil's.
 */
public class StringUtil {

	/** Null and "" are empty; blanks are not. */
	public static boolean isEmpty(String str) {
		return DateTextUtil.isEmpty(str);
	}

	/** A password is 4 to 16 characters long. */
	public static boolean isLengthValid(String str) {
		return DateTextUtil.isLengthValid(str);
	}
}

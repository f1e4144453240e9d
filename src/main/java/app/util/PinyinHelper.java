package app.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Chinese names spelt in pinyin (first reading, upper case, no tones), for sort keys, search and
 * the alphabet index. Other characters pass through.
 */
public class PinyinHelper {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** The first pinyin reading of c, or null when c is not a Chinese character. */
	private static String pinyin(char c) {
		if (c < 128) {
			return null;
		}
		try {
			String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return readings != null && readings.length > 0 ? readings[0] : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** "张三" gives "ZHANGSAN"; "Ann 李" gives "Ann LI". */
	public static String convertText(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String p = pinyin(c);
			sb.append(p != null ? p : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * The sort key: each Chinese character becomes a word of its own, and the whole is in capitals,
	 * as the searches compare it with the typed text in capitals: "张三" gives "ZHANG SAN", "Ana
	 * Paula" gives "ANA PAULA".
	 */
	public static String convertTextAlt(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String p = pinyin(c);
			if (p != null) {
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
					sb.append(' ');
				}
				sb.append(p).append(' ');
			} else {
				sb.append(c);
			}
		}
		return sb.toString().toUpperCase();
	}

	/** The initial letter of the first character's pinyin, or "" when it has none. */
	public static String getInitial(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		String p = pinyin(text.charAt(0));
		return p == null || p.length() == 0 ? "" : p.substring(0, 1);
	}
}

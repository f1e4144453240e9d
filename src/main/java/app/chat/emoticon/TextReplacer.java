package app.chat.emoticon;

/**
 * Replaces several strings at once.
 */
public final class TextReplacer {

	private TextReplacer() {
	}

	/**
	 * Each occurrence of from[i] becomes to[i], in one pass from left to right, so a replacement
	 * is never replaced again; where several match at a position, the first in from wins. Null or
	 * empty entries of from are skipped; null text or arrays leave text as it is.
	 */
	public static String replaceAll(String text, String[] from, String[] to) {
		if (text == null || from == null || to == null) {
			return text;
		}
		int count = Math.min(from.length, to.length);
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int match = -1;
			for (int k = 0; k < count; k++) {
				if (from[k] != null && from[k].length() > 0 && text.startsWith(from[k], i)) {
					match = k;
					break;
				}
			}
			if (match < 0) {
				out.append(text.charAt(i));
				i++;
			} else {
				out.append(to[match] == null ? "" : to[match]);
				i += from[match].length();
			}
		}
		return out.toString();
	}
}

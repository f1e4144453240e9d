package core.app.common.util;

import app.util.CompatStringUtil;

/**
 * The key a name sorts by in the friend lists (its pinyin for Chinese), as the other name edits
 * make it.
 */
public class SortKeyUtil {

	public static String getSortKey(String name) {
		return CompatStringUtil.convertTextAlt(name);
	}
}

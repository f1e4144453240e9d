/*
 * Wraps two text conversions that pick their helper by platform level: DebugUtil below API 14 and
 * PinyinHelper otherwise.
 */
package app.util;

import android.os.Build;

public class CompatStringUtil {
    public static String convertText(String text) {
        StringBuffer buf = new StringBuffer();
        // A null text skips conversion, so the result is an empty string.
        if (text != null && text != "") {
            if (Build.VERSION.SDK_INT < 14) {
                buf.append(DebugUtil.convertText(text));
            } else {
                buf.append(PinyinHelper.convertText(text));
            }
        }
        // Trim removes leading and trailing whitespace from whatever the converter returned.
        return buf.toString().trim();
    }

    public static String convertTextAlt(String text) {
        StringBuffer buf = new StringBuffer();
        if (text != null && text != "") {
            if (Build.VERSION.SDK_INT < 14) {
                buf.append(DebugUtil.convertTextAlt(text));
            } else {
                buf.append(PinyinHelper.convertTextAlt(text));
            }
        }
        return buf.toString().trim();
    }
}

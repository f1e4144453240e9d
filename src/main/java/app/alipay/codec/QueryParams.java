/*
 * Serializes a map into sorted key="value" pairs joined by &, and reads single values back out of
 * such text.
 */
package app.alipay.codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QueryParams {


    /**
     * Keys sort in case-sensitive String order, so TrackCode comes before productIds and userId.
     * The sign key is skipped, and a null value becomes "".
     */
    public static String buildSortedQuery(Map<String, String> payMap) {
        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(payMap.keySet());
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if ("sign".equals(key)) {
                continue;
            }
            String value = payMap.get(key);
            if (value != null) {
                content.append((i == 0 ? "" : "&") + key + "=\"" + value + "\"");
            } else {
                content.append((i == 0 ? "" : "&") + key + "=\"\"");
            }
        }

        return content.toString();
    }

    /**
     * Uses the first occurrence of param=, reads up to the next & or the end, and strips one pair
     * of enclosing quotes. A null or empty param, or no match, gives null.
     */
    public static String extractParam(String content, String param) {
        if (param == null || param.equals("")) return null;
        String pattern = param + "=";
        int startIndex = content.indexOf(pattern);
        if (startIndex < 0) {
            return null;
        } else {
            int sp = startIndex + pattern.length();
            int ep = content.indexOf("&", sp);
            if (ep == -1) ep = content.length();
            String value = content.substring(sp, ep);
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }

            return value;
        }
    }


}

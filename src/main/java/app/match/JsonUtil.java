/*
 * Parses JSON into the given class with Gson, returning null instead of throwing when parsing
 * fails.
 */
package app.match;

import com.google.gson.Gson;

public class JsonUtil {
    static public <T> T parseOrNull(String s, Class<T> classOfT) {
        try {
            return new Gson().fromJson(s, classOfT);
        } catch (Exception e) {
            return null;
        }
    }
}

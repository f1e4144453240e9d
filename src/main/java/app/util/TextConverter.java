/*
 * Provides one lazily created shared instance whose convert returns an empty string for every
 * input.
 */
package app.util;

public class TextConverter {

    public static TextConverter instance;

    public static TextConverter getInstance() {
        if (instance == null) {
            instance = new TextConverter();
        }
        return instance;
    }

    public String convert(String input) {
        return "";
    }
}

/*
 * Process-wide static RSS state shared by every caller; enabled starts false.
 */
package app.rss.launcher;

public class RssState {
    public static String currentUrl = "";
    public static boolean enabled;
}

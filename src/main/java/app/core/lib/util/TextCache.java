package app.core.lib.util;

/**
 * A text kept in memory for the process, replaced by each put.
 */
public class TextCache {
	public static volatile String text;

	public static void put(String value) {
		text = value;
	}
}

/*
 * Holds one process-wide mutable static string, readable and writable from anywhere.
 */
package app.util;

public class ValueHolder {

    public static String value;
}

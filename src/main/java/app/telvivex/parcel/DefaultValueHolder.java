/*
 * Holds a value, null until set, next to a default of "0".
 */
package app.telvivex.parcel;

public class DefaultValueHolder {
    public String defaultValue = "0";
    public String value;
}

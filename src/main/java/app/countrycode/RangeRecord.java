/*
 * Holds from and to bounds, a count, a kind and text.
 */
package app.countrycode;

public class RangeRecord {
    public int from;
    public int to;
    public int count;
    public int kind;
    public String text;

    public RangeRecord() {
    }
}

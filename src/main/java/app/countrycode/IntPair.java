/*
 * Holds two mutable ints, set together by the second constructor.
 */
package app.countrycode;

public class IntPair {
    public int first;
    public int second;

    public IntPair() {
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}

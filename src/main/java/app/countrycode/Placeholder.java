/*
 * Has only an empty constructor and a method that does nothing.
 */
package app.countrycode;

public class Placeholder {
    public Placeholder() {
    }

    public void noOp() {
    }
}

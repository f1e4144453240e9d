/*
 * Mutable box holding one int that callers can read and write.
 */
package app.password.parcel;

public class PasswordHolder {
    public int value;
}

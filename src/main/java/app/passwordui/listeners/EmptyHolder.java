/*
 * Declares no fields or methods, so its instances carry no state.
 */
package app.passwordui.listeners;

public class EmptyHolder {
}

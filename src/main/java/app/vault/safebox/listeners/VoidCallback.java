/*
 * Declares a callback that takes no arguments and returns nothing.
 */
package app.vault.safebox.listeners;

public interface VoidCallback {

    void execute();
}

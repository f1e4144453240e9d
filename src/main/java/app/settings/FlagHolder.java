/*
 * Mutable holder for a single boolean flag that starts out false.
 */
package app.settings;

public class FlagHolder {
	public boolean enabled = false;
}

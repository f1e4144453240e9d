/*
 * Called by ShakeListener each time it detects a shake.
 */
package app.shake;

public interface ShakeCallback {
    public void onShake();
}

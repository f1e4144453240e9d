package base.app.core.state;

/**
 * Whether coming back to the vault shows the lock screen; off while the camera, which the vault
 * itself opened, is in front.
 */
public class LockScreenState {
	public static boolean enabled = true;
}

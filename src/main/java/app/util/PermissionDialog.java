package app.util;

public class PermissionDialog extends android.app.Dialog {

	/**
	 * What runs once the permissions are granted. The screens name this one action run,
	 * onPermissionsGranted, onAllow, onConfirm or execute: a call to an earlier name reaches the
	 * later ones, so a caller calls run() and an implementation overrides the name it uses.
	 */
	public interface TaskCallback {
		default void run() {
			onPermissionsGranted();
		}

		default void onPermissionsGranted() {
			onAllow();
		}

		default void onAllow() {
			onConfirm();
		}

		default void onConfirm() {
			execute();
		}

		default void execute() {
		}
	}
}

package app.base.core.ui.vault;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

/**
 * The vault screen's storage permission callback for the backup: once the permission is granted
 * the backup is started; a flagged completion (denied for good) does nothing.
 */
public class SafeboxFragmentBackupListener implements PermissionHelper.ResultCallback {

	public final SafeboxFragment fragment;

	public SafeboxFragmentBackupListener(SafeboxFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		fragment.onBackupClicked();
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
	}
}

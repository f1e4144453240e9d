package app.base.core.ui.vault;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

/**
 * The vault screen's storage permission callback for the voice records: once the permission is granted
 * the section is opened; a flagged completion (denied for good) does nothing.
 */
public class SafeboxFragmentAudioListener implements PermissionHelper.ResultCallback {

	public final SafeboxFragment fragment;

	public SafeboxFragmentAudioListener(SafeboxFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		fragment.openAudioRecords();
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
	}
}

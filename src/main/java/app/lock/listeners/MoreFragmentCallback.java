/*
 * Permission-result callback that continues the fragment's backup click once the request
 * completes. The flagged callback does nothing, so only plain completion proceeds.
 */
package app.lock.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentCallback implements PermissionHelper.ResultCallback {

	public final MoreFragment fragment;

	public MoreFragmentCallback(MoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		MoreFragment.accessBackupClick(fragment);
	}

}

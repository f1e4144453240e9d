/*
 * Permission callback that starts the history screen's dial action once a request completes,
 * without inspecting the result; the flagged variant does nothing.
 */
package app.telvivex.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;

public class HistoryCallbackListener implements PermissionHelper.ResultCallback {
	public final PrivateHistoryActivity activity;

	public HistoryCallbackListener(PrivateHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		PrivateHistoryActivity.performDial(activity);
	}
}

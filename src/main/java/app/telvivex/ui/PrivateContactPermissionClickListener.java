/*
 * Click listener that makes the contact permission screen show its wait dialog and start a sync,
 * whatever view was clicked.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateContactPermissionActivity;

public class PrivateContactPermissionClickListener implements View.OnClickListener {
	public final PrivateContactPermissionActivity activity;

	public PrivateContactPermissionClickListener(PrivateContactPermissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateContactPermissionActivity.requestWaitDialogAndSync(activity);
	}
}

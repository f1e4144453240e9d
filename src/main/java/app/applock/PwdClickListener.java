/*
 * Click handler that hides the soft keyboard for the password activity on any click.
 */
package app.applock;

import android.view.View;

import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class PwdClickListener implements View.OnClickListener {
	public final AppLockPwdActivity activity;

	public PwdClickListener(AppLockPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoftKeyboardUtil.hideSoftKeyboard(activity);
	}
}

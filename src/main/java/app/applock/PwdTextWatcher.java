/*
 * Text watcher that centres the password field while it holds text and left-aligns it when empty.
 * Only onTextChanged acts.
 */
package app.applock;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class PwdTextWatcher implements TextWatcher{
	public final AppLockPwdActivity activity;

	public PwdTextWatcher(AppLockPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int length,
			int after) {
		// The length is read from the view itself rather than from the callback arguments, so the
		// check always reflects the field's current content.
		if (activity.picturePasswordView.getText().toString().length() > 0) {
			activity.picturePasswordView.setGravity(Gravity.CENTER);
		} else {
			activity.picturePasswordView.setGravity(Gravity.LEFT);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start,
			int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

}

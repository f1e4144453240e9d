package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * The password typed to answer a call while the app is locked: it is checked as it is typed, and
 * the call is answered once it matches.
 */
public class PasswordWatcher implements TextWatcher {

	public final ReceiveCallActivity activity;

	public PasswordWatcher(ReceiveCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		ReceiveCallActivity.doCheckPassword(activity, s.toString());
	}
}

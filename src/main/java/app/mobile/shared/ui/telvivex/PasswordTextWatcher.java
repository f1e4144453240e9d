package app.mobile.shared.ui.telvivex;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

/**
 * A locked incoming call is answered once the app password is typed: the text is checked as it
 * changes.
 */
public class PasswordTextWatcher implements TextWatcher {
	public final PrivateReceiveCallActivity activity;

	public PasswordTextWatcher(PrivateReceiveCallActivity activity) {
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
		PrivateReceiveCallActivity.triggerCheckPassword(activity, s.toString());
	}
}

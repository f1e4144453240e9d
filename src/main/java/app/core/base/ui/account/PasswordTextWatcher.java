package app.core.base.ui.account;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import app.ui.dialog2.CustomDialog;

/**
 * The password dialog's OK button can be pressed only while a password is typed.
 */
public class PasswordTextWatcher implements TextWatcher {
	public final Activity activity;
	public final CustomDialog dialog;

	public PasswordTextWatcher(Activity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		dialog.setPositiveEnabled(s.length() > 0);
	}
}

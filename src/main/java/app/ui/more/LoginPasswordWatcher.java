package app.ui.more;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * Enables the password box's "yes" button only while something is typed.
 */
public class LoginPasswordWatcher implements TextWatcher {

	public final MoreFragment fragment;
	public final CustomDialog dialog;

	public LoginPasswordWatcher(MoreFragment fragment, CustomDialog dialog) {
		this.fragment = fragment;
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

package app.shared.lib.ui.syvevia;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

/**
 * The new folder's name: the box's "OK" can be pressed only while a name (not just spaces) is
 * typed.
 */
public class FolderNameWatcher implements TextWatcher {

	public final PrivateDocumentActivity activity;
	public final CustomDialog dialog;

	public FolderNameWatcher(PrivateDocumentActivity activity, CustomDialog dialog) {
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
		dialog.setPositiveEnabled(s.toString().trim().length() > 0);
	}
}

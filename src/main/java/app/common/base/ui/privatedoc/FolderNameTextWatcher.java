package app.common.base.ui.privatedoc;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.private_document.DropboxListActivity;

/**
 * The name typed in the "create folder" dialog: OK is enabled only while the name is not empty
 * and no folder of the list has it already.
 */
public class FolderNameTextWatcher implements TextWatcher {

	public final DropboxListActivity activity;
	public final CustomDialog dialog;

	public FolderNameTextWatcher(DropboxListActivity activity, CustomDialog dialog) {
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
		String name = s.toString().trim();
		dialog.setPositiveEnabled(name.length() > 0 && !activity.folderNames.contains(name));
	}
}

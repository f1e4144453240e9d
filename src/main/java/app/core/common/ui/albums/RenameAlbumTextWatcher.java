package app.core.common.ui.albums;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.AlbumsActivity1;

/**
 * The name field of the rename-album dialog: keeps the typed name (trimmed) in the screen's inputName
 * and enables OK only while it is not empty.
 */
public class RenameAlbumTextWatcher implements TextWatcher {
	public final AlbumsActivity1 activity;
	public final CustomDialog dialog;

	public RenameAlbumTextWatcher(AlbumsActivity1 activity, CustomDialog dialog) {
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
		activity.inputName = s.toString().trim();
		dialog.setPositiveEnabled(activity.inputName.length() > 0);
	}
}

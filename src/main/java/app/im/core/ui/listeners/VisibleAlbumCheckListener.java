package app.im.core.ui.listeners;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.core.album.AlbumFolder;
import ws.cysano.sentry.R;
import ws.cysano.im.ui.others.VisibleAlbumListActivity;

/**
 * An album's check box in check mode (its tag is the album): one album at a time is selected, and
 * save works only while one is.
 */
public class VisibleAlbumCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final VisibleAlbumListActivity activity;

	public VisibleAlbumCheckListener(VisibleAlbumListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			if (activity.selectedCheckBox != null && activity.selectedCheckBox != button) {
				activity.selectedCheckBox.setChecked(false);
			}
			AlbumFolder folder = (AlbumFolder) button.getTag();
			activity.selectedCheckBox = (CheckBox) button;
			activity.selectedAlbum = folder;
			activity.selectedPhotos.clear();
			activity.bottomLayout.setVisibility(View.VISIBLE);
			if (folder != null) {
				activity.selectedTextView.setText(activity.getString(R.string.appearance_selected_album, folder.name));
			}
			activity.saveButton.setClickable(true);
			activity.saveButton.setEnabled(true);
		} else if (activity.selectedCheckBox == button) {
			activity.selectedCheckBox = null;
			activity.selectedAlbum = null;
			activity.bottomLayout.setVisibility(View.GONE);
			activity.saveButton.setClickable(false);
			activity.saveButton.setEnabled(false);
		}
	}
}

/*
 * Confirm handler for renaming an album: it trims the entered name and returns if that equals the
 * old name. A name held by another album shows a duplicate-name dialog instead. Otherwise the name
 * set, the long-clicked row's map and the adapter are updated first, and then the album is renamed
 * in storage by its id.
 */
package app.album.ui;

import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import app.telvivex.db.AlbumManager;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.AlbumsActivity1;
import ws.cysano.sentry.R;

public class RenameAlbumListener implements OnClickListener {
	public final AlbumsActivity1 activity;
	public final EditText nameEdit;
	public final String olbName;

	public RenameAlbumListener(AlbumsActivity1 activity, EditText nameEdit, String olbName) {
		this.activity = activity;
		this.nameEdit = nameEdit;
		this.olbName = olbName;
	}

	@Override
	public void onClick(View v) {
		final String name = nameEdit.getText().toString().trim();
		if (olbName.equals(name)) {
			return;
		}
		// The equality test comes first, so the unchanged old name never counts as a duplicate.
		if (AlbumsActivity1.getAlbumNames(activity).contains(name)) {
			CustomDialog renameDialog = new CustomDialog(activity);
			renameDialog.setTitle(R.string.duplicated_album_name);
			renameDialog.showMessage(Html.fromHtml(activity.getResources().getString(R.string.enter_different_album_name)));
			renameDialog.showSingleButton(R.string.ok, null);
			renameDialog.show();
		} else if (!olbName.equals(name)) {
			AlbumsActivity1.getAlbumNames(activity).remove(olbName);
			AlbumsActivity1.getAlbumNames(activity).add(name);
			AlbumsActivity1.getAlbumList(activity).get(AlbumsActivity1.getLongClickPosition(activity)).put("name", name);
			AlbumsActivity1.getAdapter(activity).notifyDataSetChanged();

			// The row is looked up again at the long-clicked position, and its "id" entry must
			// hold an Integer for this cast.
			int id = (Integer) AlbumsActivity1.getAlbumList(activity).get(AlbumsActivity1.getLongClickPosition(activity)).get("id");
			AlbumManager.renameAlbum(name, id, activity);
		}
	}
}

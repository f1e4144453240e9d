/*
 * Cancel button for a running deletion: clearing the deleting flag makes the delete thread skip
 * its remaining items, then the delete dialog is dismissed and released, the deleted count reset
 * and the selection emptied.
 */
package app.album.ui;

import android.view.View;
import android.view.View.OnClickListener;

import ws.cysano.im.ui.albums.AlbumDataListActivity;

public class CancelSelectionListener implements OnClickListener {
	public final AlbumDataListActivity activity;

	public CancelSelectionListener(AlbumDataListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlbumDataListActivity.setDeleting(activity, false);
		AlbumDataListActivity.getDeleteDialog(activity).dismiss();
		AlbumDataListActivity.setDeleteDialog(activity, null);
		AlbumDataListActivity.setDeletedCount(activity, 0);
		AlbumDataListActivity.getSelectedItems(activity).clear();
	}
}

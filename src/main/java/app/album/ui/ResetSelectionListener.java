package app.album.ui;

import android.view.View;
import android.view.View.OnClickListener;

import ws.cysano.im.ui.albums.SelectAlbumActivity;

public class ResetSelectionListener implements OnClickListener {
	public final SelectAlbumActivity activity;

	public ResetSelectionListener(SelectAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Clearing the moving flag first makes a running FileMoveThread stop at its next item;
		// then progress resets and the screen goes back to the one named by backTag.
		SelectAlbumActivity.setMoving(activity, false);
		SelectAlbumActivity.setMovedCount(activity, 0);
		SelectAlbumActivity.accessReturnToActivity(activity, SelectAlbumActivity.getBackTag(activity));
	}
}

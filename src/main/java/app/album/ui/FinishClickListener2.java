/*
 * Click handler that closes the album selection screen by finishing its activity.
 */
package app.album.ui;

import android.view.View;
import android.view.View.OnClickListener;

import ws.cysano.im.ui.albums.SelectAlbumActivity;

public class FinishClickListener2 implements OnClickListener {
	public final SelectAlbumActivity activity;

	public FinishClickListener2(SelectAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

/*
 * Menu click handler that opens the activity's image Uri with a generic view intent, returning
 * true to report the click as handled.
 */
package camera.ui;

import android.content.Intent;
import android.view.MenuItem;

import ws.cysano.im.ui.messages.MediaCameraActivity;

public class CameraMenuItemListener implements MenuItem.OnMenuItemClickListener {

	public final MediaCameraActivity activity;

	public CameraMenuItemListener(MediaCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				MediaCameraActivity.getImageUri(this.activity));
		this.activity.startActivity(intent);
		return true;
	}
}

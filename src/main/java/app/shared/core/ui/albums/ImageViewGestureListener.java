package app.shared.core.ui.albums;

import app.album.ui.SinglePhotoGestureListener;

import ws.cysano.im.ui.albums.SelectSendSinglePhotoActivity;

/**
 * Flings and taps on the single photo to send (SinglePhotoGestureListener).
 */
public class ImageViewGestureListener extends SinglePhotoGestureListener {

	public ImageViewGestureListener(SelectSendSinglePhotoActivity activity) {
		super(activity);
	}
}

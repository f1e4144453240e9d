/*
 * Picture callback that restarts the camera preview after a shot, since the Android camera stops
 * previewing once a picture is taken; the image bytes are ignored.
 */
package camera.ui;

import android.hardware.Camera;

import ws.cysano.im.ui.messages.MediaCameraActivity;

public class CameraPreviewRestarter implements Camera.PictureCallback {

	public final MediaCameraActivity activity;

	public CameraPreviewRestarter(MediaCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		MediaCameraActivity.getCamera(this.activity).startPreview();
	}
}

/*
 * Shutter callback with an empty body, so the moment the shutter fires triggers no action here.
 */
package camera.ui;

import android.hardware.Camera;

import ws.cysano.im.ui.messages.MediaCameraActivity;

public class CameraShutterListener implements Camera.ShutterCallback {

	public final MediaCameraActivity activity;

	public CameraShutterListener(MediaCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShutter() {
	}
}

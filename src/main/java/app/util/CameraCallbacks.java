/*
 * Bundles a picture callback and a shutter callback for android.hardware.Camera. The picture
 * callback passes any non-null image bytes to AccountInfoUtil.handlePictureData, and the shutter
 * callback only logs.
 */
package app.util;

import android.hardware.Camera;

public class CameraCallbacks {
    public CameraPictureCallback pictureCallback;
    public CameraShutterCallback shutterCallback;

    public CameraCallbacks() {
        pictureCallback = new CameraPictureCallback();
        shutterCallback = new CameraShutterCallback();
    }

    public class CameraPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Logger.info("Camera", "camera----------------onPictureTaken");

            // The camera may deliver null when it has no image data of this kind, so only real
            // data is passed on.
            if (data != null) {
                AccountInfoUtil.handlePictureData(data);
            }
        }
    }

    public class CameraShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            Logger.info("Camera", "onShutter-------------");
        }
    }
}

/*
 * Camera error callback bound to the album camera activity; onError receives the error code and
 * camera and takes no action.
 */
package app.album.ui;

import android.hardware.Camera;

import ws.cysano.im.ui.albums.AlbumCameraActivity;

public class CameraErrorListener implements Camera.ErrorCallback {
    public final AlbumCameraActivity activity;
    public CameraErrorListener(AlbumCameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onError(int error, Camera camera) {}
}

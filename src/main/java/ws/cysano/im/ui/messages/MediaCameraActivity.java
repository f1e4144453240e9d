/*
 * Shows a live camera preview on a SurfaceView. When the D-pad center key is pressed, it takes a
 * still picture, writes the JPEG into a new MediaStore image entry and finishes with that entry's
 * timestamp title as the result. The surface callbacks run the camera's life: surfaceCreated opens
 * it, surfaceChanged sizes and starts the preview, and surfaceDestroyed stops and releases it. The
 * camera field and previewing flag are shared between these callbacks and onKeyDown, which takes
 * no picture while camera is null.
 */
package ws.cysano.im.ui.messages;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import camera.ui.CameraMenuItemListener;
import camera.ui.CameraPreviewRestarter;
import camera.ui.CameraShutterListener;
import camera.ui.PictureSaver;
import app.perm.PermissionHelper;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class MediaCameraActivity extends BaseActivity implements SurfaceHolder.Callback {
  /**
   * Set only in surfaceCreated. If the camera permission is reported denied, no surface callback
   * is registered, so it stays null for the activity's life.
   */
  public Camera camera;
  public SurfaceView surfaceView;
  public SurfaceHolder surfaceHolder;
  /**
   * True from startPreview in surfaceChanged until surfaceDestroyed; lets surfaceChanged stop a
   * running preview before reconfiguring.
   */
  public boolean previewing = false;
  /**
   * Title pattern: year, then two digits each for month, day, 24-hour hour, minute and second,
   * then milliseconds padded to at least two digits. For example, 5 ms gives "05" and 123 ms gives
   * "123", so titles are 16 or 17 characters.
   */
  public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
  /**
   * The shared external images collection, not the URI of any picture this activity inserts.
   */
  public Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
  /**
   * Passed to takePicture as the raw-data callback.
   */
  public Camera.PictureCallback pictureCallback = new CameraPreviewRestarter(this);
  public Camera.ShutterCallback shutterCallback = new CameraShutterListener(this);

  public static Uri getImageUri(MediaCameraActivity activity) {
    return activity.imageUri;
  }
  
  public static Camera getCamera(MediaCameraActivity activity) {
    return activity.camera;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.error(MediaCameraActivity.class.getSimpleName(), "onCreate");
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    setContentView(R.layout.msg_camera);
    surfaceView = (SurfaceView) findViewById(R.id.msg_camera_surfaceView);
    // True when the helper reports the permission denied; only when it is false is the holder
    // wired to this activity.
    boolean cameraAllow = PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA);
    if (!cameraAllow) {
      surfaceHolder = surfaceView.getHolder();
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, 0, 0, "View Photos?").setOnMenuItemClickListener(
        new CameraMenuItemListener(this));
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    PictureSaver pictureSaver = null;
    // The same string becomes the MediaStore title and the file name handed back to the caller.
    String fileName = dateFormat.format(new Date());
    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      // A null camera means the surface was never created; the key is consumed and no picture is
      // taken.
      if (camera == null) {
        return true;
      }
      try {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.TITLE, fileName);
        cv.put(MediaStore.Images.Media.DESCRIPTION, "Image from Android Emulator");
        // Inserts an empty image row; the JPEG bytes are later written through the stream opened
        // on its URI.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        OutputStream os = getContentResolver().openOutputStream(uri);
        pictureSaver = new PictureSaver(os);
      } catch (Exception ex) {
        // without a target stream the JPEG is not saved
        pictureSaver = null;
        Logger.error(MediaCameraActivity.class.getSimpleName(), "Cannot open image output: " + ex);
        // Returning here keeps takePicture from ever running with a null saver.
        return true;
      }

    }
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      final Camera.PictureCallback saver = pictureSaver;
      final String name = fileName;
      // The camera calls shutter, raw and JPEG callbacks in that order; only the JPEG one saves
      // bytes and closes the screen.
      camera.takePicture(shutterCallback, pictureCallback, new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
          saver.onPictureTaken(data, c);
          Intent i = new Intent();
          // The caller gets the timestamp title under file_name, not the content URI of the saved
          // image.
          i.putExtra("file_name", name);
          setResult(RESULT_OK, i);
          finish();
        }
      });
      return true;
    }
    // Keys other than back and D-pad center are left unhandled.
    return false;
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    Logger.error(MediaCameraActivity.class.getSimpleName(), "onResume");
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
    // The preview size may only be changed while the preview is stopped, so each size change
    // repeats stop, configure, start.
    if (previewing) {
      camera.stopPreview();
    }
    Camera.Parameters parameters = camera.getParameters();
    Camera.Size size = choosePreviewSize(parameters, width, height);
    // When no supported size fits the surface, the camera's current preview size is kept.
    if (size != null) {
      parameters.setPreviewSize(size.width, size.height);
    }
    camera.setParameters(parameters);
    try {
      camera.setPreviewDisplay(holder);
    } catch (IOException e) {
      // A failed attach is only printed; the preview is still started and the flag set.
      e.printStackTrace();
    }
    camera.startPreview();
    previewing = true;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Opens the first back-facing camera; a new camera object is opened each time the surface is
    // created.
    camera = Camera.open();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    camera.stopPreview();
    previewing = false;
    camera.release();
  }

  /**
   * Picks the largest-area supported preview size within width by height, or null. For example,
   * with an 800x480 surface and sizes 1280x720, 640x480 and 320x240, the first is too wide and
   * 640x480 (307200 pixels) beats 320x240 (76800). Equal areas keep the earlier size because the
   * comparison is strict.
   */
  private static Camera.Size choosePreviewSize(Camera.Parameters parameters, int width, int height) {
    Camera.Size best = null;
    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
      if (size.width <= width && size.height <= height
          && (best == null || size.width * size.height > best.width * best.height)) {
        best = size;
      }
    }
    return best;
  }
}

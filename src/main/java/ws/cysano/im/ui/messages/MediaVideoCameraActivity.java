/*
 * Opens the camera when created and lets the user start and stop video recording through two
 * options-menu items. startRecording builds a fresh MediaRecorder on the unlocked camera and the
 * surface holder, writing to a fixed output file. The stop item stops and releases that recorder
 * and clears the field. surfaceCreated closes the screen with a toast when no camera was opened,
 * and surfaceDestroyed stops and releases the camera.
 */
package ws.cysano.im.ui.messages;

import android.Manifest;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.perm.PermissionHelper;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class MediaVideoCameraActivity extends BaseActivity implements SurfaceHolder.Callback {
  public Camera camera;
  public SurfaceHolder holder;
  public SurfaceView surfaceView;
  /**
   * Replaced by a new recorder on every startRecording call.
   */
  public MediaRecorder recorder = new MediaRecorder();
  public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.msg_video_camera);
    Logger.info(MediaVideoCameraActivity.class.getSimpleName(), "Video starting");
    // Camera.open returns null when there is no back-facing camera; surfaceCreated checks for
    // that.
    camera = Camera.open();
    surfaceView = (SurfaceView) findViewById(R.id.msg_video_camera_surfaceView);
    boolean cameraAllow = PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA);
    if (!cameraAllow) {
      holder = surfaceView.getHolder();
      holder.addCallback(this);
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Ids 0 and 1 are the cases matched in onOptionsItemSelected.
    menu.add(0, 0, 0, "StartRecording");
    menu.add(0, 1, 0, "StopRecording");
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 0:
        try {
          startRecording();
        } catch (Exception ex) {
          Logger.info(null, "Problem Start" + ex.getMessage());
          // A failed start releases the partly configured recorder.
          recorder.release();
        }
        break;
      case 1:
        recorder.stop();
        recorder.release();
        // Stays null until startRecording assigns a new recorder.
        recorder = null;
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  public void startRecording() throws IOException {
    recorder = new MediaRecorder();

    // Unlocking hands the camera to MediaRecorder and must precede setCamera.
    camera.unlock();

    // Second Step : Set Source
    recorder.setCamera(camera);

    // Thirt Step : Set Preview Display
    recorder.setPreviewDisplay(holder.getSurface());

    // Fourth Step : Set Source type
    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

    // Fifth Step : Set the Value
    recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));

    // Sixth Step : Set Preview Window
    recorder.setPreviewDisplay(holder.getSurface());

    recorder.setOutputFile("/sdcard/" + "zzzz.3gp");
    // prepare must come before start; a setup failure propagates to the menu handler's catch.
    recorder.prepare();
    recorder.start();
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    if (camera != null) {
      Camera.Parameters cp = camera.getParameters();
      // Reapplies the camera's own parameters unchanged.
      camera.setParameters(cp);
    } else {
      Toast.makeText(getApplicationContext(), "Camera not available!", Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    camera.stopPreview();
    camera.release();
  }
}

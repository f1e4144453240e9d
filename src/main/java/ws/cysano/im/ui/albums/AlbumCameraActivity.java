package ws.cysano.im.ui.albums;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

import app.album.ui.AlbumCameraHandler;
import app.album.ui.CameraErrorListener;
import app.album.ui.CameraPhotoProcessThread;
import app.album.ui.CameraThumbnailThread;
import app.album.ui.SaveChatBackgroundThread;
import app.perm.PermissionHelper;
import app.telvivex.db.AlbumDataTableOperation;
import app.util.BitmapUtils2;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Takes a photo with the device camera. "Save" stores it encrypted in the vault album "albumId"
 * (CameraThumbnailThread), "Send" encrypts it for a chat and picks the friend or group to send it
 * to (CameraPhotoProcessThread, then request 9). With "isChatBg" the photo becomes the chat
 * background instead (SaveChatBackgroundThread); with "isSinglePath" too, its path is returned as
 * "bgPath".
 */
public class AlbumCameraActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback,
		View.OnClickListener, PermissionHelper.ResultCallback {
	public static final String TAG = "AlbumCameraActivity";
	/** Longest side of the photo kept in memory and stored. */
	public static final int MAX_SIDE = 2048;

	public byte[] photoData;
	public Bitmap photoBitmap;
	/** "back" or "front". */
	public String cameraFacing = "back";
	/** File name (without extension) the threads write the current photo under. */
	public String photoPath;
	public boolean isChatBg;
	public boolean isSinglePath;
	public String albumId;
	public int screenWidth;
	public ArrayList<AlbumData> albumDatas = new ArrayList<AlbumData>();
	public Handler handler = new AlbumCameraHandler(this);
	public Camera camera;
	public SurfaceHolder surfaceHolder;
	public boolean surfaceReady;
	public boolean taking;
	public ImageView photoView;
	public View shootButton;
	public View resultLayout;
	public View saveButton;

	public static String getPhotoPath(AlbumCameraActivity activity) {
		return activity.photoPath;
	}

	public static boolean isChatBg(AlbumCameraActivity activity) {
		return activity.isChatBg;
	}

	public static boolean isSinglePath(AlbumCameraActivity activity) {
		return activity.isSinglePath;
	}

	public static int getScreenWidth(AlbumCameraActivity activity) {
		return activity.screenWidth;
	}

	public static ArrayList<AlbumData> getAlbumDatas(AlbumCameraActivity activity) {
		return activity.albumDatas;
	}

	public static Handler getHandler(AlbumCameraActivity activity) {
		return activity.handler;
	}

	public static String getLogTag(AlbumCameraActivity activity) {
		return TAG;
	}

	public static View getSaveButton(AlbumCameraActivity activity) {
		return activity.saveButton;
	}

	/** Records the saved photo as a row of the vault album this screen was opened for. */
	public static void saveAlbumDataStatic(AlbumCameraActivity activity, AlbumData albumData) {
		if (activity.albumId != null) {
			albumData.albumId = Integer.parseInt(activity.albumId);
		}
		AlbumDataTableOperation.insertAlbumData(albumData, activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_camera);
		Intent intent = getIntent();
		isChatBg = intent.getBooleanExtra("isChatBg", false);
		isSinglePath = intent.getBooleanExtra("isSinglePath", false);
		albumId = intent.getStringExtra("albumId");
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		photoView = (ImageView) findViewById(R.id.album_camera_photo);
		shootButton = findViewById(R.id.album_camera_shoot_btn);
		resultLayout = findViewById(R.id.album_camera_result_layout);
		saveButton = findViewById(R.id.album_camera_save_btn);
		shootButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		findViewById(R.id.album_camera_back_btn).setOnClickListener(this);
		findViewById(R.id.album_camera_switch_btn).setOnClickListener(this);
		findViewById(R.id.album_camera_retake_btn).setOnClickListener(this);
		View sendButton = findViewById(R.id.album_camera_send_btn);
		sendButton.setOnClickListener(this);
		if (isChatBg) {
			// A chat background is only used, not sent.
			sendButton.setVisibility(View.GONE);
			((Button) saveButton).setText(R.string.screens_camera_use);
		}

		surfaceHolder = ((SurfaceView) findViewById(R.id.album_camera_surfaceview)).getHolder();
		surfaceHolder.addCallback(this);
		requestPermission(TAG + "Open", "camera", true, new String[] { Manifest.permission.CAMERA }, this);
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		openCamera();
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
		finish();
	}

	@Override
	public void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 9: the friend or group chosen for the photo; its chat opens with the photo.
		if (requestCode == 9 && resultCode == RESULT_OK && data != null) {
			data.setClass(this, ChatListViewActivity.class);
			data.putExtra("albumType", "1");
			data.putParcelableArrayListExtra("datas", albumDatas);
			startActivity(data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.album_camera_back_btn) {
			finish();
		} else if (id == R.id.album_camera_shoot_btn) {
			if (camera != null && photoData == null && !taking) {
				taking = true;
				camera.takePicture(null, null, this);
			}
		} else if (id == R.id.album_camera_switch_btn) {
			cameraFacing = "front".equals(cameraFacing) ? "back" : "front";
			releaseCamera();
			openCamera();
		} else if (id == R.id.album_camera_retake_btn) {
			showPreview();
		} else if (id == R.id.album_camera_save_btn) {
			// Each save or send writes its own files.
			photoPath = String.valueOf(System.currentTimeMillis());
			if (isChatBg) {
				new SaveChatBackgroundThread(this).start();
			} else {
				new CameraThumbnailThread(this).start();
			}
		} else if (id == R.id.album_camera_send_btn) {
			photoPath = String.valueOf(System.currentTimeMillis());
			new CameraPhotoProcessThread(this).start();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera taken) {
		taking = false;
		if (data == null) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			showPreview();
			return;
		}
		// The sensor delivers the frame sideways; it is turned upright as the thumbnails are.
		if (bitmap.getHeight() < bitmap.getWidth()) {
			bitmap = BitmapUtils2.rotateBitmap(bitmap, "front".equals(cameraFacing) ? 270 : 90);
		}
		photoData = data;
		photoBitmap = bitmap;
		photoView.setImageBitmap(bitmap);
		photoView.setVisibility(View.VISIBLE);
		shootButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	/** Drops the photo taken and goes back to the live picture. */
	public final void showPreview() {
		photoData = null;
		photoBitmap = null;
		photoView.setImageBitmap(null);
		photoView.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		shootButton.setVisibility(View.VISIBLE);
		if (camera != null) {
			camera.startPreview();
		}
	}

	public final void openCamera() {
		if (camera != null || !surfaceReady || PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA)) {
			return;
		}
		int facing = "front".equals(cameraFacing) ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				try {
					camera = Camera.open(i);
				} catch (RuntimeException e) {
					camera = null;
				}
			}
		}
		if (camera == null) {
			return;
		}
		camera.setErrorCallback(new CameraErrorListener(this));
		camera.setDisplayOrientation(90);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			releaseCamera();
			return;
		}
		if (photoData == null) {
			camera.startPreview();
		}
	}

	public final void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			taking = false;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null && photoData == null) {
			camera.stopPreview();
			camera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		releaseCamera();
	}
}

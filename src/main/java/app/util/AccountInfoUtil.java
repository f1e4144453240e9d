package app.util;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;

import app.login.listeners.CameraOpenThread;
import app.model.net.AppPaths;

/**
 * The front camera that photographs whoever types a wrong password. A screen opens it on its
 * preview surface with its handler (the open runs on a thread, which then sends the handler 65312
 * with the surface holder), starts the preview, and takes a picture after a failed login; the
 * picture is saved as a JPEG file and its path sent to that handler as message 2.
 */
public class AccountInfoUtil {
	public static final int MSG_PHOTO_SAVED = 2;

	public static Camera camera;
	private static Handler handler;

	/** Whether the device has a front camera. */
	public static boolean isCameraSupported() {
		return frontCameraId() >= 0;
	}

	public static boolean hasCamera() {
		return isCameraSupported();
	}

	public static boolean isCameraAvailable() {
		return isCameraSupported();
	}

	/** Opens the camera on a thread when background is set; the screen's handler hears of it. */
	public static void openCamera(SurfaceHolder holder, Handler screenHandler, boolean background) {
		handler = screenHandler;
		new CameraOpenThread(holder, screenHandler, background).start();
	}

	public static void startPreview(SurfaceHolder holder, Handler screenHandler, boolean background) {
		openCamera(holder, screenHandler, background);
	}

	/** Opens the front camera; true when it is open. */
	public static synchronized boolean openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return true;
		}
		int id = frontCameraId();
		if (id < 0) {
			return false;
		}
		try {
			camera = Camera.open(id);
		} catch (Exception e) {
			Logger.error("AccountInfoUtil", "camera open failed: " + e.getMessage());
			camera = null;
		}
		return camera != null;
	}

	/** Starts the preview on the surface the camera already shows on; true when it runs. */
	public static boolean startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return false;
		}
		try {
			camera.startPreview();
			return true;
		} catch (Exception e) {
			Logger.error("AccountInfoUtil", "preview failed: " + e.getMessage());
			return false;
		}
	}

	/** Shows the camera on the surface and starts the preview. */
	public static boolean bindPreviewDisplay(SurfaceHolder holder) {
		if (camera == null) {
			return false;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Logger.error("AccountInfoUtil", "preview display failed: " + e.getMessage());
			return false;
		}
		return startPreview(holder);
	}

	public static synchronized void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera.release();
			camera = null;
		}
	}

	public static void closeCamera() {
		releaseCamera();
	}

	/** Takes a picture with the open camera; false when none is open. */
	public static boolean takePhoto(CameraCallbacks.CameraPictureCallback picture, CameraCallbacks.CameraShutterCallback shutter) {
		if (camera == null) {
			return false;
		}
		try {
			camera.takePicture(shutter, null, picture);
			return true;
		} catch (Exception e) {
			Logger.error("AccountInfoUtil", "take picture failed: " + e.getMessage());
			return false;
		}
	}

	public static boolean takePicture(CameraCallbacks.CameraPictureCallback picture, CameraCallbacks.CameraShutterCallback shutter) {
		return takePhoto(picture, shutter);
	}

	public static boolean takePicture(CameraCallbacks.CameraShutterCallback shutter, CameraCallbacks.CameraPictureCallback picture) {
		return takePhoto(picture, shutter);
	}

	public static boolean openCamera(CameraCallbacks.CameraPictureCallback picture, CameraCallbacks.CameraShutterCallback shutter) {
		return takePhoto(picture, shutter);
	}

	public static boolean open(CameraCallbacks.CameraPictureCallback picture, CameraCallbacks.CameraShutterCallback shutter) {
		return takePhoto(picture, shutter);
	}

	/** Saves a taken picture and sends its path to the screen's handler. */
	public static void handlePictureData(byte[] data) {
		File dir = new File(AppPaths.cameraRollDir);
		dir.mkdirs();
		File file = new File(dir, "intruder_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (Exception e) {
			Logger.error("AccountInfoUtil", "photo not saved: " + e.getMessage());
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
		if (handler != null) {
			handler.obtainMessage(MSG_PHOTO_SAVED, file.getPath()).sendToTarget();
		}
	}

	private static int frontCameraId() {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return i;
				}
			}
		} catch (Exception e) {
			Logger.error("AccountInfoUtil", "no camera info: " + e.getMessage());
		}
		return -1;
	}
}

package app.core.main.ui.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import app.core.callback.LocalCrypto;
import app.core.main.ui.chat.camera.CaptureResult;
import app.model.net.AppPaths;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileIntents;
import ws.cysano.sentry.R;

/**
 * Takes a photo with the camera app for the chat list and puts it into the hidden album, as the
 * album screen does with its photos.
 */
public class CameraHelper {

	/** Starts the camera writing a JPEG into the app's camera folder; the result holds its path. */
	public static CaptureResult openCamera(Activity activity, int requestCode) {
		File file = new File(AppPaths.cameraCaptureDir, System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		CaptureResult result = new CaptureResult();
		result.path = file.getPath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileIntents.getFileUri(activity, file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Throwable e) {
			Toast.makeText(activity, R.string.camera_error, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * The photo taken, scaled to fit the screen and turned upright, is encrypted with the user id
	 * into hidden/ and its thumbnail into hidden/thumbnails/, under the capture's name with .dat;
	 * result.path becomes the encrypted photo's path. The plain capture is deleted unless
	 * keepCapture. False when there is no photo or it could not be written.
	 */
	public static boolean savePhoto(Context context, int longSide, int shortSide, int userId, CaptureResult result,
			boolean keepCapture) {
		File capture = new File(result.path);
		if (!capture.exists() || capture.length() == 0) {
			return false;
		}
		Bitmap photo = BitmapUtils.decodeSampledBitmap(result.path, longSide, shortSide);
		if (photo == null) {
			return false;
		}
		photo = BitmapUtils2.rotateBitmap(photo, BitmapUtils.getExifRotation(result.path));

		String name = capture.getName().replace(".jpg", ".dat");
		String dataPath = AppPaths.hiddenImageDir + name;
		int thumbSide = Math.max(shortSide / 4 - 5, 1);
		Bitmap thumb = ThumbnailUtils.extractThumbnail(photo, thumbSide, thumbSide);

		LocalCrypto crypto = new LocalCrypto();
		new File(AppPaths.hiddenThumbnailDir).mkdirs();
		boolean saved = crypto.writeEncryptedBytesWithId(BitmapUtils.bitmapToJpegBytes(photo), dataPath, userId)
				&& crypto.encryptThumbWithId(BitmapUtils.bitmapToJpegBytes(thumb), AppPaths.hiddenThumbnailDir + name,
						userId);
		BitmapUtils2.recycleBitmap(thumb);
		BitmapUtils2.recycleBitmap(photo);
		if (!saved) {
			return false;
		}
		if (!keepCapture) {
			capture.delete();
		}
		result.path = dataPath;
		return true;
	}
}

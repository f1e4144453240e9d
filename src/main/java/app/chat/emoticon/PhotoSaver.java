package app.chat.emoticon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.chat.crypto.ChatFilePaths;
import app.core.callback.LocalCrypto;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileIntents;
import app.util.Logger;
import ws.cysano.sentry.R;

/**
 * Photos taken or picked for a chat, a chat background, the vault or a head image: starts the
 * camera into a new set of ChatFilePaths, and saves the photo taken, scaled to the screen and
 * turned upright, into the files of that set (encrypted with the given id, except a chat
 * background, which is read back as a plain image).
 */
public final class PhotoSaver {

	private static final String TAG = "PhotoSaver";

	private PhotoSaver() {
	}

	/** Starts the camera for a chat background: the photo goes to imageCachePath. */
	public static ChatFilePaths takePhoto(Activity activity, int requestCode) {
		ChatFilePaths paths = new ChatFilePaths();
		paths.buildPhotoPaths();
		openCamera(activity, paths.imageCachePath, requestCode);
		return paths;
	}

	/** Starts the camera for a vault photo: the photo goes to photoName. */
	public static ChatFilePaths requestPhoto(Activity activity, int requestCode) {
		ChatFilePaths paths = new ChatFilePaths();
		paths.buildThumbPaths();
		openCamera(activity, paths.photoName, requestCode);
		return paths;
	}

	/** Starts the camera for a chat photo message: the photo goes to photoPath. */
	public static ChatFilePaths preparePhoto(Activity activity, int requestCode) {
		ChatFilePaths paths = new ChatFilePaths();
		paths.buildImagePaths();
		openCamera(activity, paths.photoPath, requestCode);
		return paths;
	}

	public static boolean savePhoto(Activity activity, int longSide, int shortSide, int keyId, ChatFilePaths paths,
			boolean keepSource) {
		return savePhoto(longSide, shortSide, keyId, paths, keepSource);
	}

	public static boolean savePhotoToFile(Activity activity, int longSide, int shortSide, int keyId,
			ChatFilePaths paths, boolean keepSource) {
		return savePhoto(longSide, shortSide, keyId, paths, keepSource);
	}

	public static boolean preparePhoto(int longSide, int shortSide, int keyId, ChatFilePaths paths, boolean keepSource) {
		return savePhoto(longSide, shortSide, keyId, paths, keepSource);
	}

	/**
	 * Saves the photo of paths, fitted to a longSide x shortSide screen and turned upright:
	 * a chat background's (imageCachePath) plain into imageDataPath; a vault photo's (photoName)
	 * into photoDataName with its thumbnail (thumbName) and preview (thumbDataName); a chat
	 * photo's (photoPath) as the original into originalPhotoPath and fitted into
	 * compressedPhotoPath, its size into mediaWidth/mediaHeight. The source is deleted after a
	 * save unless keepSource (a photo of the system's albums). False when there is no photo or
	 * a file could not be written.
	 */
	public static boolean savePhoto(int longSide, int shortSide, int keyId, ChatFilePaths paths, boolean keepSource) {
		if (paths == null) {
			return false;
		}
		String source = paths.imageCachePath != null ? paths.imageCachePath
				: paths.photoName != null ? paths.photoName : paths.photoPath;
		if (source == null || !new File(source).isFile() || new File(source).length() == 0) {
			Logger.info(TAG, "no photo at " + source);
			return false;
		}
		Bitmap photo = BitmapUtils.decodeSampledBitmap(source, longSide, shortSide);
		if (photo == null) {
			return false;
		}
		int rotation = BitmapUtils.getExifRotation(source);
		if (rotation != 0) {
			photo = BitmapUtils2.rotateBitmap(photo, rotation);
		}
		byte[] jpeg = BitmapUtils.bitmapToJpegBytes(photo);
		LocalCrypto crypto = new LocalCrypto();
		boolean saved;
		if (source.equals(paths.imageCachePath)) {
			saved = writeFile(jpeg, paths.imageDataPath);
		} else if (source.equals(paths.photoName)) {
			int side = Math.max(shortSide / 4 - 5, 1);
			Bitmap thumb = ThumbnailUtils.extractThumbnail(photo, side, side);
			Bitmap preview = Bitmap.createScaledBitmap(photo, side,
					Math.max(1, side * photo.getHeight() / photo.getWidth()), true);
			mkdirsFor(paths.photoDataName);
			mkdirsFor(paths.thumbName);
			saved = crypto.writeEncryptedBytesWithId(jpeg, paths.photoDataName, keyId)
					&& crypto.encryptThumbWithId(BitmapUtils.bitmapToJpegBytes(thumb), paths.thumbName, keyId)
					&& crypto.encryptThumbWithId(BitmapUtils.bitmapToJpegBytes(preview), paths.thumbDataName, keyId);
			recycleBitmap(thumb);
			if (preview != photo) {
				recycleBitmap(preview);
			}
		} else {
			paths.mediaWidth = photo.getWidth();
			paths.mediaHeight = photo.getHeight();
			mkdirsFor(paths.originalPhotoPath);
			mkdirsFor(paths.compressedPhotoPath);
			saved = crypto.encryptFileWithId(source, paths.originalPhotoPath, keyId)
					&& crypto.writeEncryptedBytesWithId(jpeg, paths.compressedPhotoPath, keyId);
		}
		recycleBitmap(photo);
		if (saved && !keepSource) {
			new File(source).delete();
		}
		return saved;
	}

	/** Decrypts a photo of the hidden album (encrypted with keyId) into paths.photoPath. */
	public static boolean importHiddenPhoto(String hiddenPath, int keyId, ChatFilePaths paths) {
		if (hiddenPath == null || paths.photoPath == null) {
			return false;
		}
		mkdirsFor(paths.photoPath);
		return new LocalCrypto().decryptFileWithId(hiddenPath, paths.photoPath, keyId);
	}

	public static boolean attachPhoto(String hiddenPath, int keyId, ChatFilePaths paths) {
		return importHiddenPhoto(hiddenPath, keyId, paths);
	}

	/** Turns a photo taken upright in its own file (by its EXIF rotation), before it is cropped or stored. */
	public static boolean savePhoto(Activity activity, String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		int rotation = BitmapUtils.getExifRotation(path);
		if (rotation == 0) {
			return true;
		}
		Bitmap photo = BitmapUtils.decodeSampledBitmap(path, 2048, 2048);
		if (photo == null) {
			return false;
		}
		Bitmap upright = BitmapUtils2.rotateBitmap(photo, rotation);
		boolean saved = BitmapUtils2.saveBitmapToFile(upright, path);
		recycleBitmap(upright);
		return saved;
	}

	public static boolean save(Activity activity, String path) {
		return savePhoto(activity, path);
	}

	/** Turns the photo upright and has the system's albums list it. */
	public static boolean saveToAlbum(Activity activity, String path) {
		boolean saved = savePhoto(activity, path);
		if (saved) {
			MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[] {path},
					new String[] {"image/jpeg"}, null);
		}
		return saved;
	}

	/** Compresses the bitmap as a JPEG of the given quality and writes it encrypted with keyId. */
	public static boolean saveCompressed(Bitmap bitmap, String destPath, int keyId, int quality) {
		if (bitmap == null) {
			return false;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		mkdirsFor(destPath);
		return new LocalCrypto().writeEncryptedBytesWithId(out.toByteArray(), destPath, keyId);
	}

	public static void recycle(Bitmap bitmap) {
		recycleBitmap(bitmap);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private static void openCamera(Activity activity, String outputPath, int requestCode) {
		File file = new File(outputPath);
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileIntents.getFileUri(activity, file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Throwable e) {
			Toast.makeText(activity, R.string.camera_error, Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean writeFile(byte[] bytes, String path) {
		if (bytes == null || path == null) {
			return false;
		}
		mkdirsFor(path);
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bytes);
			return true;
		} catch (IOException e) {
			Logger.info(TAG, "write " + path + ": " + e.getMessage());
			return false;
		}
	}

	private static void mkdirsFor(String path) {
		File parent = path == null ? null : new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}
}

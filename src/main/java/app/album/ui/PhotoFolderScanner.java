/*
 * Background scan of the device's image store that builds the folder list for the photos screen. A
 * first query collects the distinct parent directories of all image paths. Then, per directory, a
 * second query counts its images and picks one row as the folder's cover id and path. Folders
 * whose count stays above zero become AlbumFolder entries on the activity, and message 1 to its
 * handler signals the end. Query errors are logged and skipped, so a failed scan still sends the
 * message.
 */
package app.album.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import app.core.album.AlbumFolder;
import app.model.net.AppPaths;
import app.telvivex.db.SettingPrefs;
import app.util.Logger;
import ws.cysano.im.ui.albums.PhotosActivity;

public class PhotoFolderScanner extends Thread {
	public final PhotosActivity activity;

	public PhotoFolderScanner(PhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashSet<String> imgSet = new HashSet<>();

		ContentResolver contentResolver = activity.getContentResolver();
		try {
			Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI, new String[] {Media.DATA}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);

					if (path != null && !"".equals(path)) {
						// Keeps everything before the last slash, so /sdcard/DCIM/Camera/a.jpg
						// adds /sdcard/DCIM/Camera, and the set drops repeats.
						int index = path.lastIndexOf("/");
						imgSet.add(path.substring(0, index));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.info("PhotosActivity", "permission err:" + e.getLocalizedMessage());
		}

		// save all image folders
		PhotosActivity.setFolders(activity, new ArrayList<AlbumFolder>());
		for (String path : imgSet) {
			String[] array = path.split("/");
			String bucketName = array[array.length - 1];
			// count the number of images in each folder path
			try {
				// The path prefix alone would also match sibling or nested folders such as
				// /sdcard/DCIM/Camera2, so the bucket name must also equal the last path segment.
				Cursor bucketCursor = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + " LIKE ? AND " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =  ? ", new String[] {path + "%", bucketName},
				                null);
				if (bucketCursor != null) {
					int count = bucketCursor.getCount();
					String imgPath = null;
					String bucketId = null;
					int imageId = 0;
					bucketCursor.moveToFirst();
					while (!bucketCursor.isAfterLast()) {
						int rowId = bucketCursor.getInt(bucketCursor.getColumnIndex(Media._ID));
						String rowPath = bucketCursor.getString(bucketCursor.getColumnIndex(Media.DATA));
						bucketId = bucketCursor.getString(bucketCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
						// In this mode only files under the app's SD card path count, and nothing
						// stops the loop, so imageId and imgPath end at the last counted row.
						if (PhotosActivity.getMakeVisible(activity) == 1 && SettingPrefs.getBoolean2("SDCardWrite", activity)) {
							if (!rowPath.startsWith(AppPaths.sdcardPath)) {
								count--;
							} else {
								imageId = rowId;
								imgPath = rowPath;
							}
						} else {
							// Outside that mode, the first row whose file exists becomes the cover
							// and ends the loop, and each earlier row with a missing file is taken
							// off the count.
							imageId = rowId;
							imgPath = rowPath;
							if (imgPath == null || !new File(imgPath).exists()) {
								count--;
							} else {
								break;
							}
						}
						bucketCursor.moveToNext();
					}
					bucketCursor.close();

					if (count > 0) {// confirm folder has images
						AlbumFolder albumFolder = new AlbumFolder(imageId, imgPath, count, bucketName, path, bucketId);
						PhotosActivity.getFolders(activity).add(albumFolder);
					}
				}
			} catch (Exception e) {
				Logger.info("PhotosActivity", "permission err:" + e.getLocalizedMessage());
			}
		}
		activity.handler.obtainMessage(1).sendToTarget();
	}

}

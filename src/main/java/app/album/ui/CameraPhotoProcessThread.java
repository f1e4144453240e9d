/*
 * Worker thread that turns the activity's captured JPEG bytes (photoData) and decoded photoBitmap
 * into album files encrypted with the current user id. It then hands control back to the UI
 * through the activity's handler. Message 1 makes AlbumCameraHandler open the friend picker or
 * warn that there are no friends. It reads photoData, photoBitmap, cameraFacing and the photo path
 * from the activity, so these must be set before it starts.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.AlbumCameraActivity;

/**
 * Encrypts one thumbnail into previewDir and the original into originalDir, makes this photo the
 * only entry in the album list, then sends message 1. For chat backgrounds it only finishes the
 * activity.
 */
public class CameraPhotoProcessThread extends Thread{
    public final AlbumCameraActivity activity;
    public CameraPhotoProcessThread(AlbumCameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if(!AlbumCameraActivity.isChatBg(activity)){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads the JPEG's dimensions into options. This lets the sample
			// size be chosen without allocating the full bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(activity.photoData, 0, activity.photoData.length, options);
			int screenWidth = AlbumCameraActivity.getScreenWidth(activity);
			// The thumbnail target is a quarter of the screen width minus 5 pixels. For example, a
			// 1080-pixel-wide screen gives 1080 / 4 - 5 = 265.
			int size = screenWidth / 4 - 5;
			options.inSampleSize = BitmapUtils.getSampleSize(options.outWidth, options.outHeight, size, size );
			options.inJustDecodeBounds = false;
			Bitmap thumbnail = BitmapFactory.decodeByteArray(activity.photoData, 0, activity.photoData.length, options);
			int rotationAngle = 0;
			// A thumbnail wider than it is tall is turned upright: 270 degrees for "front" and 90
			// for any other facing value.
			if (thumbnail.getHeight() < thumbnail.getWidth()) {
				rotationAngle = activity.cameraFacing.equals("front") ? 270 : 90;
			}
			if (rotationAngle != 0) {
				thumbnail = BitmapUtils2.rotateBitmap(thumbnail, rotationAngle);
			}
			byte[] bytes = BitmapUtils.bitmapToJpegBytes(thumbnail);
			LocalCrypto crypto = new LocalCrypto();
			crypto.encryptThumbWithId(bytes, AppPaths.previewDir + AlbumCameraActivity.getPhotoPath(activity) + ".dat", AppState.getInstance().getUserId());
			// The thumbnail is recycled once its JPEG bytes exist; the original is then encoded
			// from photoBitmap, not from photoData.
			BitmapUtils2.recycleBitmap(thumbnail);
			AlbumData albumData = new AlbumData();
			albumData.imageUrl = AppPaths.originalDir + AlbumCameraActivity.getPhotoPath(activity) + ".dat";
			albumData.sendOtherFlag = 0;
			albumData.albumType = 1;
			albumData.deleteTimeFlag = 0;
			albumData.authorityId = AppState.getInstance().getUserId();
			AlbumCameraActivity.getAlbumDatas(activity).clear();
			AlbumCameraActivity.getAlbumDatas(activity).add(albumData);
			byte[] originBytes = BitmapUtils.bitmapToJpegBytes(activity.photoBitmap);
			crypto.writeEncryptedBytesWithId(originBytes, AppPaths.originalDir + AlbumCameraActivity.getPhotoPath(activity) + ".dat", AppState.getInstance().getUserId());
		}
        // The chat-background check is repeated here, so in that mode no files are written and the
        // activity simply finishes.
        if(!AlbumCameraActivity.isChatBg(activity)){
	        AlbumCameraActivity.getHandler(activity).sendEmptyMessage(1);
        } else {
            activity.finish();
        }
    }
}

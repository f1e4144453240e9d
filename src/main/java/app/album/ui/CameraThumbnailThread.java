/*
 * Worker thread that saves a captured photo into the album. From the activity's photoData it
 * writes two encrypted, scaled copies into previewDir, a thumbnail at <path>.dat and a preview at
 * <path>_2.dat, and then writes the encrypted full photoBitmap into originalDir. The album record
 * is saved, and message 2 makes AlbumCameraHandler hide the save button and show a toast. Nothing
 * runs in chat-background mode.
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

public class CameraThumbnailThread extends Thread {
    public final AlbumCameraActivity activity;
    public CameraThumbnailThread(AlbumCameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if (!AlbumCameraActivity.isChatBg(activity)) {
            int screenWidth = AlbumCameraActivity.getScreenWidth(activity);

            // Set thumbnail size based on screen width
            int size = screenWidth / 4 - 5;

            BitmapFactory.Options thumbOpts = new BitmapFactory.Options();
            BitmapFactory.Options previewOpts = new BitmapFactory.Options();

            // Two option objects receive the same bounds, so each later decode can use its own
            // sample size.
            thumbOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(activity.photoData, 0, activity.photoData.length, thumbOpts);

            previewOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(activity.photoData, 0, activity.photoData.length, previewOpts);

            thumbOpts.inSampleSize = BitmapUtils.getSampleSize(thumbOpts.outWidth, thumbOpts.outHeight, size, size);
            thumbOpts.inJustDecodeBounds = false;
            Bitmap thumbnail = BitmapFactory.decodeByteArray(activity.photoData, 0, activity.photoData.length, thumbOpts);

            int squareSize = previewOpts.outWidth;
            int maxHeight = previewOpts.outHeight;
            // The preview keeps the photo's aspect ratio. For a 4000x3000 photo and a size of 265,
            // the target is 265 by 265 * 3000 / 4000 = 198 (integer division).
            previewOpts.inSampleSize = BitmapUtils.getSampleSize(squareSize, maxHeight, size, size * maxHeight / squareSize);
            previewOpts.inJustDecodeBounds = false;
            Bitmap preview = BitmapFactory.decodeByteArray(activity.photoData, 0, activity.photoData.length, previewOpts);

            // 调整图片方向
            int rotationAngle = 0;
            // The angle is chosen from the thumbnail's shape alone, and the same angle is then
            // applied to the preview.
            if (thumbnail.getHeight() < thumbnail.getWidth()) {
                rotationAngle = activity.cameraFacing.equals("front") ? 270 : 90;
            }

            if (rotationAngle != 0) {
                thumbnail = BitmapUtils2.rotateBitmap(thumbnail, rotationAngle);
                preview = BitmapUtils2.rotateBitmap(preview, rotationAngle);
            }

            LocalCrypto crypto = new LocalCrypto();
            // Save thumbnail
            byte[] bytes = BitmapUtils.bitmapToJpegBytes(thumbnail);
            crypto.encryptThumbWithId(bytes, AppPaths.previewDir + AlbumCameraActivity.getPhotoPath(activity) + ".dat", AppState.getInstance().getUserId());
            // Each scaled bitmap is recycled as soon as its JPEG bytes exist, before the next
            // encode starts.
            BitmapUtils2.recycleBitmap(thumbnail);

            // Save preview
            byte[] imageBytes = BitmapUtils.bitmapToJpegBytes(preview);
            crypto.encryptThumbWithId(imageBytes, AppPaths.previewDir + AlbumCameraActivity.getPhotoPath(activity) + "_2.dat", AppState.getInstance().getUserId());
            BitmapUtils2.recycleBitmap(preview);

            AlbumData albumData = new AlbumData();
            // The record's imageUrl points at the originalDir file, not at either preview file.
            albumData.imageUrl = AppPaths.originalDir + AlbumCameraActivity.getPhotoPath(activity) + ".dat";
            albumData.sendOtherFlag = 0;
            albumData.albumType = 1;
            albumData.deleteTimeFlag = 0;
            albumData.authorityId = AppState.getInstance().getUserId();
            // The original is written encrypted to the same originalDir path that imageUrl
            // records, before the record is saved and message 2 is sent.
            byte[] originBytes = BitmapUtils.bitmapToJpegBytes(activity.photoBitmap);
            crypto.writeEncryptedBytesWithId(originBytes, AppPaths.originalDir + AlbumCameraActivity.getPhotoPath(activity) + ".dat", AppState.getInstance().getUserId());
            AlbumCameraActivity.saveAlbumDataStatic(activity, albumData);
            AlbumCameraActivity.getHandler(activity).sendEmptyMessage(2);
        }
    }
}

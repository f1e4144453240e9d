/*
 * Runs off the UI thread and turns each entry in the PhotosActivity visible album list into
 * encrypted vault files named after the current time in milliseconds. These are a small and a
 * larger thumbnail in AppPaths.thumbDir and the full file in AppPaths.hiddenDir. A successful item
 * gets an AlbumData row, is marked imported and bumps the activity's imported count; a failed one
 * has its thumbnails removed. After every item, including skipped ones, message 5 goes to the
 * handler while importing is still set.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.os.Message;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;

import java.io.File;

import app.analytics.GaReporter;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.telvivex.db.AlbumDataTableOperation;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.albums.PhotosActivity;

/**
 * Encrypt the selected photos and their thumbnails one by one and record
 * them in the album.
 */
public class PhotoImportThread extends Thread {
    public final PhotosActivity activity;

    public PhotoImportThread(PhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GaReporter.logInstallOnce(activity, "importphoto_ga",
                "Vault Photo", "import_photo", null);
        StringBuffer where = new StringBuffer();
        where.append(Thumbnails.IMAGE_ID).append("  = ?");
        StringBuffer where_video = new StringBuffer();
        where_video.append(Video.Media._ID).append("  = ?");
        // One LocalCrypto instance serves every file in the loop; each call is keyed by the
        // current user id.
        LocalCrypto localCrypto = new LocalCrypto();
        for (VisibleAlbumData info : PhotosActivity.getVisibleAlbums(activity)) {
            // Clearing the importing flag elsewhere stops the loop at the next item; the current
            // item always finishes.
            if (!PhotosActivity.isImporting(activity)) {
                break;
            }

            String path = info.filePath;
            String fileName = String.valueOf(System.currentTimeMillis());

            // Both decodes target a quarter of the screen width minus 5 pixels, for example 1080 /
            // 4 - 5 = 265.
            Bitmap thumBitmap2 = BitmapUtils2.decodeThumbnail(path, ((PhotosActivity.getScreenWidth(activity) / 4)
                    - 5));
            Bitmap bitmap = BitmapUtils2.decodeSampledFile(path, (PhotosActivity.getScreenWidth(activity) / 4) - 5);
            // An item whose thumbnail cannot be decoded writes nothing and is not counted, though
            // message 5 is still sent.
            if (thumBitmap2 != null) {
                byte[] thumBuff2 = BitmapUtils.bitmapToJpegBytes(thumBitmap2);
                byte[] clipBuff = BitmapUtils.bitmapToJpegBytes(bitmap);
                String smallPath = AppPaths.thumbDir + fileName + ".dat";
                String clipPath = AppPaths.thumbDir + fileName + "_2.dat";

                localCrypto.encryptThumbWithId(thumBuff2, smallPath, AppState.getInstance().getUserId());
                localCrypto.encryptThumbWithId(clipBuff, clipPath, AppState.getInstance().getUserId());

                // Both bitmaps are recycled only after their JPEG bytes have been taken, since
                // nothing reads them afterwards.
                if (thumBitmap2 != null && !thumBitmap2.isRecycled()) {
                    thumBitmap2.recycle();
                }

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                String destPath = AppPaths.hiddenDir + fileName + ".dat";
                boolean result = localCrypto.encryptFileWithId(
                        path, destPath, AppState.getInstance().getUserId());

                if (result) {
                    AlbumData albmData = new AlbumData();
                    // The activity holds albumId as a string; a non-numeric value throws
                    // NumberFormatException here.
                    albmData.albumId = Integer.parseInt(PhotosActivity.getAlbumId(activity));
                    // Where the data file is located
                    albmData.imageUrl = AppPaths.hiddenDir + fileName + ".dat";
                    albmData.sendOtherFlag = 0;
                    albmData.albumType = 1;
                    albmData.deleteTimeFlag = 0;
                    albmData.authorityId = AppState.getInstance().getUserId();
                    AlbumDataTableOperation.insertAlbumData(albmData,
                            activity);
                    info.imported = 1;
                    PhotosActivity.incrementImportedCount(activity);
                } else {
                    // Without the encrypted main file, the two thumbnails just written would have
                    // no album row, so they are deleted.
                    FileUtils.deleteFile(new File(smallPath));
                    FileUtils.deleteFile(new File(clipPath));
                }
            }

            if (PhotosActivity.isImporting(activity)) {
                Message msg = activity.handler.obtainMessage(5);
                msg.sendToTarget();
            }
        }
    }
}

/*
 * Runs the photo import off the UI thread. It copies the activity's selected items into
 * albumImages with imported set to 0 and sorts them with the activity's DateComparator. Then, for
 * each item, it writes two encrypted thumbnails and an encrypted copy of the original into the
 * app's thumbnail and hidden folders and inserts an AlbumData row. Progress goes to the activity's
 * handler as message 5, and the loop stops once the activity's importing flag turns false.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.analytics.GaReporter;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.telvivex.db.AlbumDataTableOperation;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.albums.ImportPhotosGridActivity;

public class ImportPhotosThread extends Thread {
    public final ImportPhotosGridActivity activity;

    public ImportPhotosThread(ImportPhotosGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GaReporter.logInstallOnce(activity, "importphoto_ga", "Vault Photo", "import_photo", null);
        // albumImages is replaced, not appended to, so each run holds only the current selection.
        activity.albumImages = new ArrayList<>();
        Set entrySet = ImportPhotosGridActivity.getSelectedItems(activity).entrySet();
        Iterator i = entrySet.iterator();
        LocalCrypto localCrypto = new LocalCrypto();

        while (i.hasNext()) {
            VisibleAlbumData ai = (VisibleAlbumData) ((Map.Entry) i.next()).getValue();
            // Every item starts as not imported; only a successful encryption of the original
            // below marks it 1.
            ai.imported = 0;
            activity.albumImages.add(ai);

        }
        Logger.debug("ImportPhotosGridActivity", "import photo number is:"
                + activity.albumImages.size());

        ImportPhotosGridActivity.DateComparator dateC = activity.new DateComparator();
        Collections.sort(activity.albumImages, dateC);

        for (VisibleAlbumData item : activity.albumImages) {
            // Checked before each item, so a reset stops the run between files, not in the middle
            // of one.
            if (!ImportPhotosGridActivity.isImporting(activity)) {
                break;
            }
            String path = item.filePath;
            File file = new File(path);
            if (!file.exists()) {
                Logger.debug("ImportPhotosGridActivity", "photo not exist:" + path);
                // A missing source is skipped but still reported with message 5.
                activity.handler.obtainMessage(5).sendToTarget();
                continue;
            }

            // The current time in milliseconds is the base name T shared by T.dat and T_2.dat in
            // the thumbnail folder and T.dat in the hidden folder.
            String fileName = String.valueOf(System.currentTimeMillis());

            // get thumbs
            Bitmap smallPhotoBmp = BitmapUtils2.decodeSampledFile(path, (activity.shortSide / 4) - 5);
            // Both decoders get a target of a quarter of the short screen side less 5, e.g. 1080
            // gives 265; either may fail alone without stopping the item.
            if (smallPhotoBmp == null) {
                Logger.error("ImportPhotosGridActivity", "get thumbnail bmp fail " + path);
            }

            Bitmap smallPhotoBmp2 = BitmapUtils2.decodeThumbnail(path, (activity.shortSide / 4) - 5);
            if (smallPhotoBmp2 == null) {
                Logger.error("ImportPhotosGridActivity", "get thumbnail bmp2 fail " + path);
            }

            // Only when both thumbnails fail is the item left unwritten; it still reaches the
            // progress message below.
            if (smallPhotoBmp == null && smallPhotoBmp2 == null) {
                Logger.debug("ImportPhotosGridActivity", "get thumb photo fail!" + path);
            } else {
                byte[] thumbData = BitmapUtils.bitmapToJpegBytes(smallPhotoBmp);
                byte[] thumbData2 = BitmapUtils.bitmapToJpegBytes(smallPhotoBmp2);

                String thumbPath = AppPaths.thumbnailDir + fileName + ".dat";
                String thumbPath2 = AppPaths.thumbnailDir + fileName + "_2" + ".dat";
                // encrypt thumb
                boolean thumbEncryptST = localCrypto.encryptThumb(thumbData, thumbPath,
                        String.valueOf(AppState.getInstance().getUserId()));
                // A failed thumbnail encryption is only logged; the original is still encrypted
                // and recorded.
                if (!thumbEncryptST) {
                    Logger.error("ImportPhotosGridActivity", "encryptThumb thumbnail fail " + path);
                }
                boolean thumbEncryptST2 = localCrypto.encryptThumb(thumbData2, thumbPath2,
                        String.valueOf(AppState.getInstance().getUserId()));
                if (!thumbEncryptST2) {
                    Logger.error("ImportPhotosGridActivity", "encryptThumb thumbnail2 fail " + path);
                }

                // The bitmaps are recycled once their JPEG bytes exist, before the larger original
                // is encrypted.
                BitmapUtils2.recycleBitmap(smallPhotoBmp);
                BitmapUtils2.recycleBitmap(smallPhotoBmp2);

                // save original to hidden
                String hiddenPath = AppPaths.hiddenDir + fileName + ".dat";
                Logger.debug("ImportPhotosGridActivity", "test lost -> save image original hidden path: " + hiddenPath);
                // encrypt file
                boolean photosEncryptST = localCrypto.encryptFile(path, hiddenPath,
                        String.valueOf(AppState.getInstance().getUserId()));
                if (photosEncryptST) {
                    AlbumData albumData = new AlbumData();
                    // The album id is kept on the activity as a string and parsed here; the row
                    // points at the hidden copy and carries the current user id.
                    albumData.albumId = Integer.parseInt(ImportPhotosGridActivity.getAlbumId(activity));
                    albumData.imageUrl = AppPaths.hiddenDir + fileName + ".dat";
                    albumData.sendOtherFlag = 0;
                    albumData.albumType = 1;
                    albumData.deleteTimeFlag = 0;
                    albumData.authorityId = AppState.getInstance().getUserId();
                    AlbumDataTableOperation.insertAlbumData(albumData,
                            activity);
                    // mark the item as imported
                    item.imported = 1;

                    // Only items whose row was written raise the success count.
                    ImportPhotosGridActivity.incrementSuccessCount(activity);
                } else {
                    // When the original can't be encrypted, no row is written and the item stays
                    // at 0.
                    Logger.error("ImportPhotosGridActivity", "encrypt photo fail!" + path);
                    // delete already generated thumbnails
                    FileUtils.deleteFile(new File(thumbPath));
                    FileUtils.deleteFile(new File(thumbPath2));
                }
            }
            // Once the importing flag is false, this item's progress message is not sent.
            if (ImportPhotosGridActivity.isImporting(activity)) {
                Message msg = activity.handler.obtainMessage(5);
                msg.sendToTarget();
            }
        }
    }
}

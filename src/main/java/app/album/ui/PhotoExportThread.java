/*
 * Runs off the UI thread and walks the album entries selected in PhotosActivity, writing each
 * decrypted copy as a timestamp-named .jpg under destDir. Progress and errors reach the activity
 * only through its handler: message 2 with destDir after each success, and message 3 or 6 on
 * failure. The shared importing flag is polled before each item, and any failure clears it, so the
 * remaining items are skipped.
 */
package app.album.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.telvivex.db.SettingPrefs;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.PhotosActivity;

/**
 * Decrypt file one by one. Write the recovered file into local storage.
 */
public class PhotoExportThread extends Thread {
    public final PhotosActivity activity;
    /**
     * Target folder without a trailing slash; run() inserts the "/" itself, giving for example
     * "/sdcard/out/12345.jpg".
     */
    public final String destDir;

    public PhotoExportThread(PhotosActivity activity, String destDir) {
        this.activity = activity;
        this.destDir = destDir;
    }

    @Override
    public void run() {
        // One ContentValues is reused for every item; both of its keys are overwritten on each
        // pass.
        ContentValues values = new ContentValues(2);

        ArrayList<AlbumData> selectedItems = PhotosActivity.getAlbumDatas(activity);
        for (AlbumData selectedItem : selectedItems) {
            // Uses continue rather than break: after the flag drops, each remaining item is still
            // visited but skipped.
            if (!PhotosActivity.isImporting(activity)) {
                continue;
            }

            String srcPath = selectedItem.imageUrl;

            File file = new File(srcPath);
            String fileName = String.valueOf(System.currentTimeMillis());
            if (!file.exists()) {
                PhotosActivity.setImporting(activity, false);
                Logger.error("PhotosActivity", "move thread srcfile not exist: " + srcPath);
                Message message = activity.handler.obtainMessage();
                message.what = 3;
                activity.handler.sendMessage(message);
                continue;
            }

            LocalCrypto localCrypto = new LocalCrypto();
            String destPath = destDir + "/" + fileName + ".jpg";
            // The key argument is the current user id as a decimal string.
            boolean result = localCrypto.decryptFile(srcPath, destPath,
                    String.valueOf(AppState.getInstance().getUserId()));
            if (!result) {
                Logger.error("PhotosActivity", "move thread decrypt failed: " + srcPath);
                PhotosActivity.setImporting(activity, false);
                Message message = activity.handler.obtainMessage();

                // The SDCardWrite setting picks the failure message: 6 when true, 3 otherwise.
                boolean isWriteSdCard = SettingPrefs.getBoolean2("SDCardWrite", activity);
                if (isWriteSdCard) {
                    message.what = 6;
                } else {
                    message.what = 3;
                }
                activity.handler.sendMessage(message);
                continue;
            }

            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, destPath);

            // The file is registered with MediaStore and a media-scanner broadcast is sent only
            // while external storage is mounted; otherwise the item still counts as exported
            // below.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Uri uri = activity.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                activity.sendBroadcast(intent);
            }

            // Update album view
            PhotosActivity.getAlbumNames(activity).add(destPath);
            PhotosActivity.getAllAlbums(activity).add(selectedItem);
            // Each success is reported separately, but only while importing is still set.
            if (PhotosActivity.isImporting(activity)) {
                Message msg = activity.handler.obtainMessage();
                msg.what = 2;
                msg.obj = destDir;
                activity.handler.sendMessage(msg);
            }
        }
    }
}

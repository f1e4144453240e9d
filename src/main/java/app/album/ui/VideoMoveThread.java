/*
 * Worker thread that decrypts the activity's videos into destDir as MP4 files and registers each
 * one with the media store. Each source is found by the activity's receive flag and decrypted with
 * the user id as key. A missing source is reported to the handler as message 4 carrying destDir.
 */
package app.album.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.VideosActivity;

public class VideoMoveThread extends Thread {
    public final VideosActivity activity;
    public final String destDir;

    public VideoMoveThread(VideosActivity activity, String destDir) {
        this.activity = activity;
        this.destDir = destDir;
    }

    @Override
    public void run() {
        String destPath;
        String thumbPath;
        File srcFile;
        File thumbFile;
        LocalCrypto crypt;
        boolean result;

        // One ContentValues object is reused, and each decrypted file overwrites mime_type and
        // _data before its insert.
        ContentValues values = new ContentValues(2);
        for (AlbumData albumData : VideosActivity.getAlbumDatas(activity)) {
            // The moving flag is checked for each item, so clearing it on the activity skips all
            // the remaining videos.
            if (!VideosActivity.isMoving(activity)) continue;
            String srcPath = albumData.videoUrl;
            if (VideosActivity.getReceiveFlag(activity) == 0) {
                srcFile = new File(srcPath);
                // Flag 0 sources live under a "hidden" path and flag 1 sources under "receive".
                // Each thumbnail path inserts a thumbnails folder after that segment.
                thumbPath = srcPath.replace("hidden", "hidden/thumbnails");
                thumbFile = new File(thumbPath);
            } else if (VideosActivity.getReceiveFlag(activity) == 1) {
                srcFile = new File(srcPath);
                thumbPath = srcPath.replace("receive", "receive/thumbnails");
                thumbFile = new File(thumbPath);
            } else {
                srcFile = null;
            }

            String currentTime = String.valueOf(System.currentTimeMillis());
            if (srcFile.exists()) {
				//copy main file
				destPath = destDir + "/" + currentTime + ".mp4";
				crypt = new LocalCrypto();
				// The activity is passed as the decrypt callback. A false result skips the
				// media-store insert for that video.
				result = crypt.decryptFileWithCallback(srcPath, destPath, String.valueOf(AppState.getInstance().getUserId()), activity);
				if (result) {
				    values.put("mime_type", "video/mp4");
				    values.put("_data", destPath);
				    try {
				        // The inserted row's uri is broadcast to the media scanner; an insert or
				        // broadcast error is only logged.
				        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				        scanIntent.setData(uri);
				        activity.sendBroadcast(scanIntent);
				    } catch(Exception e) {
				        Logger.info("VideosActivity", "permission err:" + e.getLocalizedMessage());
				    }
				}
            } else {
                Logger.debug("VideosActivity", "move thread srcfile not exist: " + srcPath);
                Message message = activity.handler.obtainMessage();
                message.what = 4;
                message.obj = destDir;
                activity.handler.sendMessage(message);
            }
        }
    }
}

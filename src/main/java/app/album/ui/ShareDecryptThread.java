/*
 * Decrypts each shared album entry into a temp file, on a background thread. The activity's enter
 * type selects the branch: "1" and "4" each have their own source and temp path rules, and "3"
 * picks between image and video per entry. Each entry's tempPath is set before decryption, an
 * existing temp file is reused, and decrypt failures are only logged. In types "1" and "4", a
 * missing source file posts message 6 to the activity's handler after 500 ms.
 */
package app.album.ui;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.ShareActivity;

public class ShareDecryptThread extends Thread {
    public final ShareActivity activity;
    public final LocalCrypto decryptor;

    public ShareDecryptThread(ShareActivity activity, LocalCrypto decryptor) {
        this.activity = activity;
        this.decryptor = decryptor;
    }

    @Override
    public void run() {
        // Type "1" works on photos: the source is imageUrl.
        if (ShareActivity.getEnterType(this.activity).equals("1")) {
            for (AlbumData albumData : ShareActivity.getAlbumData(this.activity)) {
                // The pending flag is checked for every entry. If it turns false partway through
                // the loop, the remaining entries are skipped.
                if (ShareActivity.isTempFilesPending(this.activity)) {
                    String imagePath = albumData.imageUrl;
                    if (new File(imagePath).exists()) {
                        // The last four characters of the path are replaced with ".jpg", for
                        // example "/x/photo.enc" becomes "/x/photo.jpg". A path shorter than four
                        // characters makes substring throw StringIndexOutOfBoundsException.
                        String tempPath = imagePath.substring(0, imagePath.length() - 4) + ".jpg";
                        albumData.tempPath = tempPath;
                        // Because of short-circuit evaluation, decryptFile runs only when the temp
                        // file is absent. It receives the current user id as a string.
                        if (!new File(tempPath).exists()
                                && !this.decryptor.decryptFile(imagePath, tempPath, String.valueOf(AppState.getInstance().getUserId()))) {
                            Logger.error("ShareActivity", "decrypt hidden photo fail!");
                        }
                        // continue skips the missing-file message below, which is reached only
                        // when the source does not exist.
                        continue;
                    }
                    // source file is missing: tell the activity
                    Message missingMessage = this.activity.handler.obtainMessage();
                    // Each missing entry posts its own message 6, and that entry's tempPath stays
                    // unchanged. ShareFinishHandler answers message 6 with a toast and then
                    // finishes the activity.
                    missingMessage.what = 6;
                    this.activity.handler.sendMessageDelayed(missingMessage, 500L);
                }
            }
        } else if (ShareActivity.getEnterType(this.activity).equals("3")) {
            for (AlbumData albumData : ShareActivity.getAlbumData(this.activity)) {
                if (ShareActivity.isTempFilesPending(this.activity)) {
                    String sourcePath;
                    String tempPath;
                    // Type "3": a videoFlag of 0 selects the image, and any other value selects
                    // the video. This branch does not check that the source exists before
                    // decrypting.
                    if (albumData.videoFlag == 0) {
                        sourcePath = albumData.imageUrl;
                        tempPath = sourcePath.substring(0, sourcePath.length() - 4) + ".jpg";
                    } else {
                        sourcePath = albumData.videoUrl;
                        // replaceFirst treats its first argument as a regular expression and
                        // replaces only the first match. For example, "/d/videos/v1.enc" becomes
                        // "/d/tmp/v1.mp4" after the suffix swap.
                        String tmpVideoPath = sourcePath.replaceFirst("videos", "tmp");
                        tempPath = tmpVideoPath.substring(0, tmpVideoPath.length() - 4) + ".mp4";
                    }
                    albumData.tempPath = tempPath;
                    if (!new File(tempPath).exists()
                            && !this.decryptor.decryptFile(sourcePath, tempPath, String.valueOf(AppState.getInstance().getUserId()))) {
                        Logger.error("ShareActivity", "decrypt received video or photo fail!");
                    }
                }
            }
        } else if (ShareActivity.getEnterType(this.activity).equals("4")) {
            for (AlbumData albumData : ShareActivity.getAlbumData(this.activity)) {
                if (ShareActivity.isTempFilesPending(this.activity)) {
                    String videoPath = albumData.videoUrl;
                    if (new File(videoPath).exists()) {
                        // Type "4": the first "hidden" in the path becomes "temp" and the suffix
                        // becomes ".mp4". For example, "/d/hidden/v.enc" becomes "/d/temp/v.mp4".
                        String tempVideoPath = videoPath.replaceFirst("hidden", "temp");
                        String tempPath = tempVideoPath.substring(0, tempVideoPath.length() - 4) + ".mp4";
                        albumData.tempPath = tempPath;
                        if (!new File(tempPath).exists()
                                && !this.decryptor.decryptFile(videoPath, tempPath, String.valueOf(AppState.getInstance().getUserId()))) {
                            Logger.error("ShareActivity", "decrypt video fail!");
                        }
                        continue;
                    }
                    // source file is missing: tell the activity
                    Message missingMessage = this.activity.handler.obtainMessage();
                    missingMessage.what = 6;
                    this.activity.handler.sendMessageDelayed(missingMessage, 500L);
                }
            }
        }
    }
}

package app.album.ui;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.ShareActivity;

/**
 * Decrypts album items into temp files before sharing. Which paths are used depends on the
 * activity's enter type. Types other than "1", "3" and "4" do nothing.
 */
public class ShareDecryptThread extends Thread {
    public final ShareActivity activity;
    public final LocalCrypto decryptor;

    public ShareDecryptThread(ShareActivity paramShareActivity, LocalCrypto paramLocalCrypto) {
        this.activity = paramShareActivity;
        this.decryptor = paramLocalCrypto;
    }

    @Override
    public void run() {
        if (ShareActivity.getEnterType(this.activity).equals("1")) {
            for (AlbumData localAlbumData : ShareActivity.getAlbumData(this.activity)) {
                // Checked per item, so clearing the pending flag stops work partway through the
                // list.
                if (ShareActivity.isTempFilesPending(this.activity)) {
                    String str2 = localAlbumData.imageUrl;
                    if (new File(str2).exists()) {
                        // Swaps the last four characters for ".jpg", e.g. "a/p1.dat" becomes
                        // "a/p1.jpg".
                        String str3 = str2.substring(0, str2.length() - 4) + ".jpg";
                        localAlbumData.tempPath = str3;
                        // An existing temp file is reused, not decrypted again. A failed decrypt
                        // is only logged, and tempPath is still set.
                        if (!new File(str3).exists()
                                && !this.decryptor.decryptFile(str2, str3, String.valueOf(AppState.getInstance().getUserId()))) {
                            Logger.error("ShareActivity", "decrypt hidden photo fail!");
                        }
                        continue;
                    }
                    // source file is missing: tell the activity
                    Message localMessage2 = this.activity.handler.obtainMessage();
                    localMessage2.what = 6;
                    this.activity.handler.sendMessageDelayed(localMessage2, 500L);
                }
            }
        } else if (ShareActivity.getEnterType(this.activity).equals("3")) {
            for (AlbumData localAlbumData : ShareActivity.getAlbumData(this.activity)) {
                if (ShareActivity.isTempFilesPending(this.activity)) {
                    String str1;
                    String str4;
                    // Media type 0 is handled as a photo. Anything else is handled as a video,
                    // whose temp copy goes where the first "videos" in the path becomes "tmp".
                    if (localAlbumData.videoFlag == 0) {
                        str1 = localAlbumData.imageUrl;
                        str4 = str1.substring(0, str1.length() - 4) + ".jpg";
                    } else {
                        str1 = localAlbumData.videoUrl;
                        String str5 = str1.replaceFirst("videos", "tmp");
                        str4 = str5.substring(0, str5.length() - 4) + ".mp4";
                    }
                    localAlbumData.tempPath = str4;
                    // This branch does not check that the source exists before decrypting.
                    if (!new File(str4).exists()
                            && !this.decryptor.decryptFile(str1, str4, String.valueOf(AppState.getInstance().getUserId()))) {
                        Logger.error("ShareActivity", "decrypt received video or photo fail!");
                    }
                }
            }
        } else if (ShareActivity.getEnterType(this.activity).equals("4")) {
            for (AlbumData localAlbumData : ShareActivity.getAlbumData(this.activity)) {
                if (ShareActivity.isTempFilesPending(this.activity)) {
                    String str1 = localAlbumData.videoUrl;
                    if (new File(str1).exists()) {
                        // Only the first "hidden" in the path becomes "temp", then the extension
                        // is replaced with ".mp4".
                        String str2 = str1.replaceFirst("hidden", "temp");
                        String str3 = str2.substring(0, str2.length() - 4) + ".mp4";
                        localAlbumData.tempPath = str3;
                        if (!new File(str3).exists()
                                && !this.decryptor.decryptFile(str1, str3, String.valueOf(AppState.getInstance().getUserId()))) {
                            Logger.error("ShareActivity", "decrypt video fail!");
                        }
                        continue;
                    }
                    // source file is missing: tell the activity
                    Message localMessage1 = this.activity.handler.obtainMessage();
                    localMessage1.what = 6;
                    this.activity.handler.sendMessageDelayed(localMessage1, 500L);
                }
            }
        }
    }
}

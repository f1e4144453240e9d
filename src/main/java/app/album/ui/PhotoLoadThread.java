package app.album.ui;

import android.os.Message;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.ffmpeg.FfmpegUtil;
import app.util.FileUtils;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;

/**
 * Decrypt file to be played.
 */
public class PhotoLoadThread extends Thread {
    public final SinglePhotoActivity1 activity;

    public PhotoLoadThread(SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LocalCrypto localCrypto = new LocalCrypto();
        // .dat files and files without an extension are decrypted directly
        if (SinglePhotoActivity1.getCurrentAlbum(activity).videoUrl.contains(".dat") ||
                !SinglePhotoActivity1.getCurrentAlbum(activity).videoUrl.contains(".")) {
            localCrypto.decryptFile(SinglePhotoActivity1.getCurrentAlbum(activity).videoUrl,
                    SinglePhotoActivity1.getVideoPath(activity),
                    String.valueOf(SinglePhotoActivity1.getController(activity).getUserId()));
        } else {
            // Other files are decrypted the same way, keyed by the user id. They are then remuxed
            // into a temp path, which replaces the video path.
            localCrypto.decryptFileWithId(SinglePhotoActivity1.getCurrentAlbum(activity).videoUrl,
                    SinglePhotoActivity1.getVideoPath(activity),
                    AppState.getInstance().getUserId());
            String fixedFilePath = FileUtils.getTempPath(SinglePhotoActivity1.getVideoPath(activity));
            FfmpegUtil.remuxMedia(SinglePhotoActivity1.getVideoPath(activity), fixedFilePath);
            SinglePhotoActivity1.setVideoPath(activity, fixedFilePath);
        }
        // Message 12 goes out only after the output is written and the path updated, so the
        // handler reads the final file.
        Message message = activity.handler.obtainMessage();
        message.what = 12;
        activity.handler.sendMessage(message);
    }
}

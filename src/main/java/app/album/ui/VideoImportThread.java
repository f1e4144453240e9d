/*
 * Imports the videos selected in an ImportVideosGridActivity on its own thread, one at a time.
 * Each video is checked for existence, the activity's maximum file size and free space. It then
 * gets a JPEG thumbnail and the video itself written through LocalCrypto under a shared timestamp
 * key, with .3gp files transcoded to MPEG-4 first. A successful import inserts an AlbumData row
 * and marks the source entry imported. Progress goes through the activity's counters and messages
 * sent to its importHandler.
 */
package app.album.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.telvivex.db.AlbumDataTableOperation;
import app.ffmpeg.FfmpegUtil;
import app.media.VideoUtil;
import app.call.listeners.CallPlusManager;
import app.syvevia.ui.SyveViaUtils;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.albums.ImportVideosGridActivity;

public class VideoImportThread extends Thread {

    private final ImportVideosGridActivity activity;

    public VideoImportThread(final ImportVideosGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The list is rebuilt from the current selection's values, each of which must be a
        // VisibleAlbumData.
        ImportVideosGridActivity.setAlbumVideos(activity, new ArrayList<>());
        Set<? extends Map.Entry<?, ?>> set = ImportVideosGridActivity.getSelectedItems(activity).entrySet();
        LocalCrypto lc = new LocalCrypto();

        ArrayList<String> srcPathList = new ArrayList<String>();
        for (Map.Entry<?, ?> mapEntry : set) {
            VisibleAlbumData tempVisibleAlbumData;
            tempVisibleAlbumData = (VisibleAlbumData) mapEntry.getValue();
            ImportVideosGridActivity.getAlbumVideos(activity).add(tempVisibleAlbumData);
            srcPathList.add(tempVisibleAlbumData.filePath);
        }

        // The progress maximum is whatever FileUtils.copyList returns for the source paths with
        // 65536, and the counters restart at 0.
        ImportVideosGridActivity.setProgressMax(activity, FileUtils.copyList(srcPathList, 65536));

        ImportVideosGridActivity.setProcessedCount(activity, 0);
        ImportVideosGridActivity.setProgressValue(activity, 0);
        activity.progressBar.setMax(ImportVideosGridActivity.getProgressMax(activity));

        for (final VisibleAlbumData videoData :
                (ArrayList<VisibleAlbumData>) ImportVideosGridActivity.getAlbumVideos(activity)) {
            // The flag is checked only between videos, so a video already started still finishes.
            if (!ImportVideosGridActivity.isImporting(activity)) {
                break;
            }

            long freeMemory = FileUtils.availableMemory(activity);

            final String videoName = videoData.filePath;
            final String key = String.valueOf(System.currentTimeMillis());
            File videoFile = new File(videoName);

            if (!videoFile.exists()) {
                // handle if the video file is not exist
                ImportVideosGridActivity.incrementProcessedCount(activity);
                activity.importHandler.obtainMessage(5).sendToTarget();
                continue;
            }
            long fileSize = videoFile.length();

            // An oversized file sends message 2 and is not counted when it is the only video.
            // Otherwise it is counted and skipped with message 5.
            if (fileSize > ImportVideosGridActivity.getMaxFileSize()) {
                if (ImportVideosGridActivity.getAlbumVideos(activity).size() == 1) {
                    activity.importHandler.obtainMessage(2).sendToTarget();
                    continue;
                }
                ImportVideosGridActivity.incrementProcessedCount(activity);
                activity.importHandler.obtainMessage(5).sendToTarget();
                continue;
            }
            // Requires free space of more than twice the file size; for example, a 300 MB video is
            // skipped unless more than 600 MB is available.
            if (fileSize * 2 > freeMemory) {
                ImportVideosGridActivity.incrementProcessedCount(activity);
                activity.importHandler.obtainMessage(5).sendToTarget();
                continue;
            }

            Bitmap videoThumbnail = VideoUtil.getVideoThumbnail(activity, videoName);

            // The timestamp key names both the thumbnail file and the video file, tying the two
            // together.
            final String finalThumbName = AppPaths.picDir + key + ".dat";
            // A video whose thumbnail cannot be made writes nothing but is still counted as
            // processed below.
            if (videoThumbnail != null) {

                lc.encryptThumbWithId(BitmapUtils.bitmapToJpegBytes(videoThumbnail), finalThumbName,
                        AppState.getInstance().getUserId());
                // The thumbnail bitmap is recycled right after encryption, before transcoding and
                // video encryption begin.
                BitmapUtils2.recycleBitmap(videoThumbnail);

                String videoFinalPath = AppPaths.videoDir + key + ".dat";
                final String mpeg4TempPath = AppPaths.videoDir + "tmp.mp4";
                // .3gp sources are transcoded to a fixed temporary MP4, which is encrypted instead
                // and deleted afterwards whether or not encryption succeeded.
                final boolean transcoded = videoName.toLowerCase().endsWith(".3gp");
                String videoSrcPath = videoName;
                if (transcoded) {
                    videoSrcPath = mpeg4TempPath;
                    FfmpegUtil.transcodeToMpeg4(videoName, mpeg4TempPath);
                }
                Logger.debug("ImportVideosGridActivity", "test lost -> save import video original hidden path: " +
                        videoFinalPath);
                boolean success = lc.encryptFileWithIdAndCallback(videoSrcPath, videoFinalPath, AppState.getInstance()
                        .getUserId(), activity);

                if (transcoded) {
                    FileUtils.deleteFile(new File(mpeg4TempPath));
                }

                if (success) {
                    AlbumData data = new AlbumData();

                    // The activity's album id must be a decimal integer string, otherwise parseInt
                    // throws NumberFormatException.
                    data.albumId = Integer.parseInt(ImportVideosGridActivity.getAlbumId(activity));
                    data.videoTime = CallPlusManager.formatDuration(videoData.duration);
                    data.videoUrl = videoFinalPath;
                    data.sendOtherFlag = 0;
                    data.field3 = SyveViaUtils.extension(videoData.filePath);
                    data.albumType = 4;
                    data.deleteTimeFlag = 0;
                    data.videoFlag = 1;
                    data.authorityId = AppState.getInstance().getUserId();
                    AlbumDataTableOperation.insertAlbumData(data, activity);

                    // imported 1 marks this entry as imported.
                    videoData.imported = 1;
                    ImportVideosGridActivity.incrementImportSuccessCount(activity);
                } else {
                    // On failure the thumbnail already written is deleted, so no thumbnail remains
                    // without its video.
                    FileUtils.deleteFile(new File(finalThumbName));
                }
            }

            // Every video that reaches here, imported or not, counts as processed and sends
            // message 5.
            ImportVideosGridActivity.incrementProcessedCount(activity);
            activity.importHandler.obtainMessage(5).sendToTarget();
        }
    }
}

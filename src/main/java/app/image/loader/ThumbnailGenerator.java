/*
 * Creates and stores encrypted thumbnails for hidden pictures and videos. enqueue appends a path
 * and, when no worker is running, starts a thread that runs ThumbnailRunnable over pendingPaths.
 * state, guarded by stateLock, tracks whether a worker is active, and setState restarts one if
 * paths arrived as it finished. createThumbnail does the work; ImageLoader also calls it directly
 * for a missing thumbnail, and it is synchronized so those callers take turns.
 */
package app.image.loader;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Vector;

import app.analytics.GaReporter;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.ffmpeg.FfmpegUtil;
import app.media.VideoUtil;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;
import app.util.Logger;

public class ThumbnailGenerator {
    public static ThumbnailGenerator instance;
    public Vector<String> pendingPaths = new Vector<String>();
    public String logTag = "ThumbnailGenerator";
    public final int stateIdle = 0;
    public final int stateRunning = 1;
    /**
     * Set to running by enqueue when it starts a thread, and changed by the worker through
     * setState; both hold stateLock. enqueue starts a new thread only while this reads idle.
     */
    public int state = stateIdle;
    private final Object stateLock = new Object();

    public Runnable worker = new ThumbnailRunnable(this);

     public ThumbnailGenerator() {}

    /**
     * Called by the worker with running at its start and idle at its end. Going idle while paths
     * are still queued starts a fresh worker thread, covering a path that enqueue added after the
     * worker's loop ended, when enqueue saw running and started nothing.
     */
    public static int setState(ThumbnailGenerator generator, int state) {
        synchronized (generator.stateLock) {
            generator.state = state;
            if (state == generator.stateIdle && !generator.pendingPaths.isEmpty()) {
                try {
                    new Thread(generator.worker).start();
                    generator.state = generator.stateRunning;
                } catch (Exception e) {
                    Logger.error(generator.logTag, "thread start failed!");
                }
            }
        }
        return state;
    }

    public static Vector getPendingPaths(ThumbnailGenerator generator) {
        return generator.pendingPaths;
    }

    public synchronized static ThumbnailGenerator getInstance() {
        if (instance == null) {
            instance = new ThumbnailGenerator();
        }
        return instance;
    }

    /**
     * enqueue the path, and try to generate the thumbnail if the worker runnable
     * isn't running currently
     * 
     * @param path
     */
    public void enqueue(String path) {
        // The path is added before taking the lock, so a running worker either picks it up in its
        // loop or sees it when it goes idle through setState.
        pendingPaths.add(path);
        synchronized (stateLock) {
        if (state == stateIdle) {
            try {
              new Thread(worker).start();
              state = stateRunning;
            } catch(Exception e) {
                Logger.error(logTag, "thread start failed!");
            }
        }        
        }
    }

    /**
     * Generates the thumbnails of the path without keeping a bitmap.
     * 
     * @param path
     */
    public void generateThumbnail(String path) {
       createThumbnail(path, 0);
    }

    /**
     * 
     * @param originPath the path of the original file
     * @param returnType  for pictures: 1 return the first generated bitmap, 
     *                          2 return the second bitmap, otherwise null
     * @return the requested thumbnail, or null
     */
    public synchronized Bitmap createThumbnail(String originPath, int returnType) {
        // Synchronized on the generator, so the worker thread and ImageLoader's thread never
        // decrypt pictures into the shared tmpfile.pic at the same time. A missing source file is
        // reported and yields null.
        File originFile = new File(originPath);
        Bitmap result =null;
        if (!originFile.exists()) {
            GaReporter.logEventIfNotNull(AppState.getInstance().getContext(), "path error", "图片文件丢失", null, 0L);
            Logger.error(logTag, "originPic lost: " + originPath + ", abort generating thumbnail!");
            return result;
        }

        // Video: decrypts to a copy whose path swaps the first hidden for temp, e.g.
        // /x/hidden/video/v.dat becomes /x/temp/video/v.dat, and returns its frame whatever
        // returnType is.
        if (originPath.contains("/video/")) {
            String cryptRawPath = originPath.replaceFirst("hidden", "temp");
            LocalCrypto mCrypto = new LocalCrypto();

            // A .dat video is read directly after decryption; any other is first remuxed with
            // FFmpeg to an MP4 path, which is deleted once the frame is taken.
            if(originPath.contains(".dat")) {
                mCrypto.decryptFileWithId(originPath, cryptRawPath, AppState.getInstance().getUserId());
                result = VideoUtil.getVideoThumbnail(AppState.getInstance().getContext(), cryptRawPath);
            } else {
                mCrypto.decryptFileWithId(originPath, cryptRawPath, AppState.getInstance().getUserId());

                String videoMp4Path = FileUtils.getRemuxPath(cryptRawPath);
                FfmpegUtil.remuxMedia(cryptRawPath, videoMp4Path);
                result = VideoUtil.getVideoThumbnail(AppState.getInstance().getContext(), videoMp4Path);
                new File(videoMp4Path).delete();
            }

            // The thumbnail goes where every hidden in the path becomes hidden/thumbnails, the
            // same path loadByType checks; the decrypted copy is removed afterwards.
            String thumbPath = originPath.replace("hidden", "hidden/thumbnails");
            thumbPath = FileUtils.getThumbnailPath(thumbPath);
            mCrypto.encryptThumbWithId(BitmapUtils.bitmapToJpegBytes(result), thumbPath, AppState.getInstance().getUserId());
            new File(cryptRawPath).delete();
        } else {
            // Pictures: only names containing .dat or .original are processed; others yield null.
            String fileName = originPath.substring(originPath.lastIndexOf("/") + 1);
            if (!fileName.contains(".dat") && !fileName.contains(".original")) {
                return null;
            }

            // Both extensions are stripped, so p1.original gives thumbnails p1.dat and p1_2.dat
            // under images/hidden/thumbnails in the base directory.
            fileName = fileName.replace(".dat", "").replace(".original", "");
            String tmpFile = AppPaths.baseDir + "images/hidden/thumbnails" + "/" + "tmpfile.pic";
            String thumbnail1 = AppPaths.baseDir + "images/hidden/thumbnails" + "/" + fileName + ".dat";
            String thumbnail2 = AppPaths.baseDir + "images/hidden/thumbnails" + "/" + fileName + "_2.dat";

            File file1 = new File(thumbnail1);
            File file2 = new File(thumbnail2);
            // Nothing is decoded when both thumbnails exist, so null comes back even for
            // returnType 1 or 2.
            if(file1.exists() && file2.exists()) {
                return null;
            }

            int userId = AppState.getInstance().getUserId();
            LocalCrypto cpt = new LocalCrypto();

            cpt.decryptFileWithId(originPath, tmpFile, userId);
            int length = AppState.pendingCount;

            // Both decode targets come from AppState.pendingCount as pendingCount / 4 - 5, e.g.
            // 1000 gives 245; the first thumbnail uses decodeThumbnail, the second
            // decodeSampledFile.
            int dpi1 = length / 4 - 5;
            if(!file1.exists()) {
                Bitmap thumb1 = BitmapUtils2.decodeThumbnail(tmpFile, dpi1);
                if(thumb1 == null) {
                    Logger.error(logTag, "get thumbnail bmp fail " + thumbnail1);
                } else {
                    // JPEG bytes are taken before the bitmap may be recycled, since a recycled
                    // bitmap cannot be compressed; as with thumb2 below, only the bitmap named by
                    // returnType is kept for the caller.
                    byte[] bytes = BitmapUtils.bitmapToJpegBytes(thumb1);
                    if(returnType == 1) {
                        result = thumb1;
                    } else {
                        BitmapUtils2.recycleBitmap(thumb1);
                    }

                    boolean ok = cpt.encryptThumbWithId(bytes, thumbnail1, userId);
                    if(!ok) {
                        Logger.error(logTag, "encryptThumb thumbnail fail " + thumbnail1);
                   }
                }
            }

            int dpi2 = length / 4 - 5;
            if(!file2.exists()) {
                Bitmap thumb2 = BitmapUtils2.decodeSampledFile(tmpFile, dpi2);
                if(thumb2 == null) {
                    Logger.error(logTag, "get thumbnail bmp2 fail " + thumbnail2);
                } else {
                    byte[] bt = BitmapUtils.bitmapToJpegBytes(thumb2);
                    if(returnType == 2) {
                        result = thumb2;
                    } else {
                        BitmapUtils2.recycleBitmap(thumb2);
                    }
                    boolean ok = cpt.encryptThumbWithId(bt,  thumbnail2, userId);
                    if(!ok) {
                        Logger.error(logTag, "encryptThumb thumbnail2 fail " + thumbnail2);
                    }
                }
            }
            // The decrypted temporary copy is deleted whether or not either thumbnail succeeded.
            new File(tmpFile).delete();
        }
        return result;
    }

}

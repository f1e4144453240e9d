/*
 * Runs one download on an executor thread: it fetches a scaled bitmap, caches it in memory, posts
 * the cache key to the handler, and only then saves the bitmap to disk, printing any save failure.
 */
package app.image.loader2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.photo.FileUtil;

public class BitmapDownloadTask implements Runnable {
    public final int width, height;
    public final ImageDownloader downloader;
    public final String url;
    public final Handler handler;

    public BitmapDownloadTask(ImageDownloader downloader, String url, int width, int height, Handler handler) {
        this.downloader = downloader;
        this.url = url;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    @Override
    public void run() {
        final Bitmap bitmap = ImageDownloader.fetchBitmap(downloader, url, width, height);
        final String key = url.replaceAll("[^\\w]", "");
        downloader.cacheBitmap(key, bitmap);
        Message msg = handler.obtainMessage();
        msg.obj = key;
        handler.sendMessage(msg);
        try {
            FileUtil.saveBitmap(key, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Loads images into ImageViews from three tiers: a byte-budgeted LRU memory cache, files reached
 * through FileUtil, and HTTP downloads on a lazily built thread pool. Keys are URLs with every
 * non-word character stripped, the same rule BitmapDownloadTask uses. On a miss, displayImage
 * queues a BitmapDownloadTask whose handler reads the result back through getBitmap. Each download
 * opens a second connection in probeSampleSize to read only the bounds, then decodes its own
 * stream at that scale.
 */
package app.image.loader2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.photo.FileUtil;
import app.util.Logger;

public class ImageDownloader {
    public LruCache<String, Bitmap> memoryCache;
    public ExecutorService executor = null;

    public ImageDownloader(Context context) {
        // One eighth of the heap limit, in bytes to match BitmapMemoryCache.sizeOf; a 64 MB limit
        // gives 8388608.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        Logger.info("ImageDownLoader", "allocate to LruCache:" + memoryCacheSize);
        this.memoryCache = new BitmapMemoryCache(this, memoryCacheSize);
    }

    public static Bitmap fetchBitmap(ImageDownloader imageDownloader, String url, int width, int height) {
        return imageDownloader.downloadBitmap(url, width, height);
    }

    /**
     * Checks memory first, then disk; a missing or zero-byte file yields null, while a disk hit is
     * put into the memory cache so the next call is served from memory.
     */
    public Bitmap getBitmap(String key) {
        if (getFromMemory(key) != null) {
            return getFromMemory(key);
        }
        if (!FileUtil.photoExists(key) || FileUtil.fileSize(key) == 0) {
            return null;
        }
        Bitmap loadedBitmap = FileUtil.loadBitmap(key);
        cacheBitmap(key, loadedBitmap);
        return loadedBitmap;
    }

    public ExecutorService getExecutor() {
        // Built on first use and rebuilt after shutdownExecutor clears the field; the second check
        // inside the lock keeps two threads from each creating a pool.
        if (this.executor == null) {
            synchronized (ExecutorService.class) {
                if (this.executor == null) {
                    int processors = Runtime.getRuntime().availableProcessors();
                    // The pool has four threads per core, with a floor of two cores: one core
                    // gives 8 threads, and four cores give 16.
                    if (processors < 2) {
                        processors = 2;
                    }
                    this.executor = Executors.newFixedThreadPool(processors * 4);
                }
            }
        }
        return this.executor;
    }

    public synchronized void clear() {
        // Shutting the pool first drops queued downloads, so they cannot refill the cache after it
        // is emptied.
        shutdownExecutor();
        evictMemoryCache();
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        // The first bitmap stored under a key wins, later ones for that key are ignored, and a
        // null from a failed download is never stored.
        if (getFromMemory(key) == null && bitmap != null) {
            this.memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getFromMemory(String key) {
        return this.memoryCache.get(key);
    }

    public void displayImage(ImageView imageView, ImageDownloader.ImageLoadCallback imageLoadCallback, int width, int height) {
        // The view's tag must already hold the URL as a String; a null tag throws at replaceAll.
        String url = (String) imageView.getTag();
        String key = url.replaceAll("[^\\w]", "");
        Bitmap bitmap = getBitmap(key);
        if (bitmap != null) {
            // A recycled cached bitmap returns without drawing or downloading, leaving the view as
            // it was.
            if (!bitmap.isRecycled()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
                return;
            }
            return;
        }
        // The handler is created here, so it binds to this thread's Looper; call this on a Looper
        // thread, normally the main one.
        getExecutor().execute(new BitmapDownloadTask(this, url, width, height, new ImageViewHandler(this, imageView)));
    }

    /**
     * Reads only the image bounds to pick a sample size; 1 when the server does not answer 200,
     * -1 when reading fails.
     */
    public int probeSampleSize(String url, int width, int height) {
        InputStream inputStream = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            if (200 != httpURLConnection.getResponseCode()) {
                return 1;
            }
            inputStream = httpURLConnection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, but it
            // consumes this stream, which is why downloadBitmap decodes from its own connection.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            int sampleSize = calculateInSampleSize(options.outWidth, options.outHeight, width, height);
            Logger.info("ImageDownLoader", "only decode bound with scale:" + sampleSize + ",(" + options.outWidth + "," + options.outHeight + ")" + url);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return sampleSize;
        } catch (Exception e) {
            // Any Exception, including ArithmeticException from a zero requested size, yields -1;
            // Errors are rethrown after closing.
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return -1;
        } catch (Throwable error) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            throw error;
        }
    }

    /**
     * Returns null on a non-200 answer or when probeSampleSize gives -1; this stream is opened
     * before the probe's request and is read only afterwards.
     */
    public final Bitmap downloadBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            if (200 != httpURLConnection.getResponseCode()) {
                return null;
            }
            inputStream = httpURLConnection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = probeSampleSize(url, width, height);
            if (-1 != sampleSize) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPurgeable = true;
                // RGB_565 keeps two bytes per pixel instead of four, halving memory but dropping
                // alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                Logger.info("ImageDownLoader", "real decode (" + options.outWidth + "," + options.outHeight + ")" + url);
            } else {
                Logger.info("ImageDownLoader", "decode exception:" + url);
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return bitmap;
        } catch (Throwable error) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            throw error;
        }
    }

    public void evictMemoryCache() {
        // Skipped when the cache is null or empty; the logged count is the eviction total before
        // this call, and evictAll makes BitmapMemoryCache recycle each bitmap.
        if (this.memoryCache != null && this.memoryCache.size() > 0) {
            int evictionCount = this.memoryCache.evictionCount();
            this.memoryCache.evictAll();
            Logger.info("ImageDownLoader", "mMemoryCache evictAll:" + evictionCount);
        }
    }

    /**
     * Uses the side whose ratio to the request is smaller. For 1000×800 into 200×200, height wins:
     * ratio 800/200=4, scaled 800/5=160, and 160/200=0.8 exceeds 0.7, so the result is 5. A ratio
     * of 0 or 1 returns 1.
     */
    public int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int ratio;
        int scaledSize;
        float heightRatio = ((float) height) / reqHeight;
        float widthRatio = ((float) width) / reqWidth;
        if (heightRatio <= widthRatio) {
            ratio = height / reqHeight;
            scaledSize = height / (ratio + 1);
            reqWidth = reqHeight;
        } else {
            ratio = width / reqWidth;
            scaledSize = width / (ratio + 1);
        }
        if (ratio <= 1) {
            return 1;
        }
        return ((float) scaledSize) / ((float) reqWidth) <= 0.7f ? ratio : ratio + 1;
    }

    public interface ImageLoadCallback {
    }

    public synchronized void shutdownExecutor() {
        if (this.executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones; nulling the field lets
            // getExecutor create a fresh pool.
            this.executor.shutdownNow();
            this.executor = null;
        }
    }
}

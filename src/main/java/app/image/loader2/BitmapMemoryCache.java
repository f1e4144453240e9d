/*
 * Memory cache of bitmaps measured in bytes, so the constructor's maxSize is a byte budget.
 */
package app.image.loader2;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapMemoryCache extends LruCache<String, Bitmap> {
    public final ImageDownloader downloader;

    public BitmapMemoryCache(ImageDownloader imageDownloader, int maxSize) {
        super(maxSize);
        this.downloader = imageDownloader;
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        // A 200×100 RGB_565 bitmap has 400-byte rows, so it costs 40000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Only evictions, including evictAll, recycle the bitmap; replaced or removed entries are
        // left alone.
        if (evicted && oldValue != null) {
            oldValue.recycle();
        }
    }
}

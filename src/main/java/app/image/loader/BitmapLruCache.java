/*
 * An LRU bitmap cache whose capacity and entry sizes are in bytes; a 100 by 100 ARGB_8888 bitmap
 * counts 400 row bytes times 100 rows, 40,000.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {
    public final ImageLoader loader;

    public BitmapLruCache(ImageLoader loader, int size) {
        super(size);
        this.loader = loader;
    }

    // 以字节数计算每个缓存项的大小
    @Override
    public int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}

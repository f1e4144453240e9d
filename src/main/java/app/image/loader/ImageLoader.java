/*
 * Loads thumbnails and pictures off the UI thread into ImageViews, caching bitmaps in a byte-sized
 * LRU cache. display shows a cached bitmap at once; otherwise it shows a placeholder, tags the
 * view with the url and pushes a request. processNext sends one request at a time to a
 * HandlerThread that decodes by type, caches the bitmap and posts it to resultHandler.
 * ImageResultHandler shows it if the tag still matches, marks the loader ready and calls
 * processNext, so requests run one by one, newest first.
 */
package app.image.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.media.VideoUtil;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;
import app.util.Logger;

public class ImageLoader {

    /**
     * Waiting requests; as a stack, the latest display call is served first.
     */
    public Stack<ImageRequest> pendingStack = new Stack<ImageRequest>();
    /**
     * Requests sent to the worker and awaiting a result; ImageResultHandler takes the head for
     * each result, which pairs correctly because ready allows only one outstanding request.
     */
    public Queue<ImageRequest> inProgressQueue = new LinkedList<ImageRequest>();

    public Handler workerHandler; 
    /**
     * Handler's no-argument constructor binds it to the looper of the thread creating the loader,
     * which getInstance requires to be the main thread.
     */
    public Handler resultHandler = new ImageResultHandler(this);

    public LruCache<String, Bitmap> memoryCache;

    private static final String LOG_TAG = "ImageManager2";

    /**
     * False from the moment processNext sends a request until ImageResultHandler gets its result.
     */
    public boolean ready = true;

    public static ImageLoader instance;

    public boolean crossFadeEnabled = false;

    public ImageLoader(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        int memClass = activityManager.getMemoryClass();
        // Half the memory class in bytes: a class of 64 gives 1024 * 1024 * 64 / 2 = 33,554,432,
        // matching BitmapLruCache measuring entries in bytes.
        int cacheSize = 1024 * 1024 * memClass / 2;
        memoryCache = new BitmapLruCache(this, cacheSize);
    }

    /**
     * The next getInstance builds a fresh loader; a request already sent stays in this loader's
     * inProgressQueue.
     */
    public void clearCache() {
        memoryCache.evictAll();
        pendingStack.clear();
        instance = null;
    }

   /**
     * Helper class for the Image request which constitutes info about the requested Image.
     * The display method can specify the view, url of the image and whether the image is visible or hidden.
     * 
     */
   class ImageRequest {
        public ImageView view; 
        // Key for the memCache
        public String url;
        public String type;

        public ImageRequest(ImageView view, String url, String type) {
            this.view = view;
            this.url = url;
            this.type = type;
        }
    }


    /**
     * The handler thread will process the queue of messages; a message with
     * what == 1 starts the image decode process, what == 3 quits the looper.
     */
    class ImageLoadHandler extends Handler {
        public ImageLoadHandler(Looper looper) {
            super(looper);            
        }

        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = null;
            if(msg == null) {
                return;
            }

            if (msg.what == 1) {
                Object obj = msg.obj;
                if (obj != null && obj instanceof ImageRequest) {
                    ImageRequest imageRequest = (ImageRequest)obj;
                    String url = imageRequest.url;
                    if(url == null) {
                        Logger.error(LOG_TAG, "url is null!");
                        return;
                    }

                    bitmap = loadByType(url, imageRequest.type);
                    // An entry already cached for this url is kept rather than replaced; the
                    // freshly decoded bitmap is still sent on below.
                    if (bitmap != null && memoryCache.get(url) == null) {
                       memoryCache.put(url, bitmap);
                    } else {
                        Logger.error(LOG_TAG, "bitmap is null:" + url);
                    }
                }

                // The result carries only the bitmap, maybe null; the request itself is recovered
                // from inProgressQueue.
                if (getResultHandler(ImageLoader.this) != null) {
                    Message m = getResultHandler(ImageLoader.this).obtainMessage(2, 
                                bitmap);
                    getResultHandler(ImageLoader.this).sendMessage(m);
                }
            } else if (msg.what == 3) {
                Looper.myLooper().quit();
            }
        }

        /**
         * Any exception or error is logged and gives null; a null type also ends here, through the
         * equals call.
         */
        public final Bitmap loadByType(String url, String type) {
            Bitmap bitmap = null;
            LocalCrypto crypto = new LocalCrypto();

            try {
                if (type.equals("hidden")) {
                    // For hidden files a stored encrypted thumbnail is decrypted; if it is absent,
                    // ThumbnailGenerator builds both thumbnails and returns the first (return type
                    // 1).
                    String thumbPath = FileUtils.getThumbnailPath(url.replace("hidden", "hidden/thumbnails"));
                    File thumbFile = new File(thumbPath);
                    if(thumbFile.exists()) {
                        bitmap = crypto.decryptThumbWithId(thumbPath,0, 0, AppState.getInstance().getUserId());
                    } else {
                        bitmap = ThumbnailGenerator.getInstance().createThumbnail(url, 1);
                    }
                }

                // This chain is separate from the hidden check; hidden matches none of its
                // branches, so that bitmap is returned unchanged.
                if (type.equals("password")) {
                    bitmap = crypto.decryptThumbWithId(url,0, 0, AppState.getInstance().getUserId());
                } else if (type.equals("receive")) {
                    String thumbName = url.replace("fcompress", "scompress");
                    bitmap = crypto.decryptThumbWithId(thumbName,0, 0, AppState.getInstance().getUserId());
                } else if (type.equals("visibleVideo")) {
                    bitmap = VideoUtil.createThumbnail(url);
                } else if (type.equals("visible")) {
                    bitmap = loadBitmap(ImageLoader.this, url);
                }
            } catch (Throwable tr) {
                Logger.error(LOG_TAG, tr.getMessage());
            }

            return bitmap;
        }
    }

    /**
     * Starts the worker thread on first use, then, only when no request is outstanding, pops the
     * newest request, sends it as what 1 and records it in inProgressQueue for its result.
     */
    public final void processNext() {
       if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("image_loader");
            thread.start();
            workerHandler = new ImageLoadHandler(thread.getLooper());
       }

       if(ready && pendingStack.size() > 0) {
            ImageRequest imageRequest = pendingStack.pop();
            Message msg = workerHandler.obtainMessage(1, imageRequest);
            workerHandler.sendMessage(msg);
            ready = false;
            inProgressQueue.add(imageRequest);
        }
    }

    /**
     * Returns null if the file is missing or decoding throws; finally closes the stream on every
     * path.
     */
    public final Bitmap decodeFile(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // available() serves as the file size: 512,000 bytes gives 512000 / 102400 * 2 = 10;
            // 50,000 gives 0, raised to 1; 2,000,000 gives 38, capped at 15.
            int size = fis.available();
            // 按文件大小估算采样率，范围 1~15
            int samplerSize = size / 102400 * 2;
            samplerSize = Math.max(samplerSize, 1);
            samplerSize = Math.min(samplerSize, 15);

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = false;
            option.inSampleSize = samplerSize;
            option.inPurgeable = true;
            option.inInputShareable = true;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, option);
            // A positive EXIF angle has the bitmap rotated upright.
            int angle = BitmapUtils.getExifRotation(filePath);

            if (angle > 0) {
                bitmap = BitmapUtils2.rotateBitmap( bitmap, (float) angle );
            }

            return bitmap;
        } catch (Exception e) {
            Logger.error(LOG_TAG, e.getMessage());
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    Logger.error(LOG_TAG, ioe.getMessage());
                }
            }
        }
    }

    /**
     * The image as a texture is placed on the view as a drawable,
     * cross-faded in when enabled.
     */
    public final void setImage(ImageView imageView, Bitmap bitmap) {

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (crossFadeEnabled) {
            ColorDrawable cd = new ColorDrawable(0);
            BitmapDrawable bd = new BitmapDrawable(bitmap);

            TransitionDrawable transdrawable = new TransitionDrawable(new Drawable[]{cd, bd});

            transdrawable.setCrossFadeEnabled(true);
            transdrawable.startTransition(200);
            imageView.setImageDrawable(transdrawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        // Clears the placeholder background set by display.
        imageView.setBackgroundResource(0);
    }

    /**
     * Returns the shared loader; must be called on the UI thread.
     * 
     * @param context
     * @return the shared loader
     */
    public static ImageLoader getInstance(Context context) {
        // Only the main thread may create or fetch the instance, so resultHandler lands on the
        // main looper; other threads get a RuntimeException.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            if(instance == null) {
                instance = new ImageLoader(context.getApplicationContext());
            }
        } else {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        return instance;
    }

    /**
     * Entry method that the client uses to load images
     * The method will try to load from the cache and if the
     * image is not found it will queue a load from the source
     * 
     * @param view the ImageView to load the image contents
     * @param url the url of the resource to load.
     * @param prefix the type of the source to load
     * @param resId the default resource Id
     * 
     */
    public void display(final ImageView view, final String url, String prefix, 
                final int resId) {
        if(view == null || url == null || url.length() == 0 || resId < 0) {
            return;
        }
        // The tag holds the url the view wants now; ImageResultHandler shows a result only if it
        // still matches, so a reused view is not given an older image.
        view.setTag(url);

        Bitmap bmp = memoryCache.get(url);
        // A recycled bitmap cannot be drawn, so such a hit counts as a miss and is removed below,
        // forcing a reload.
        if (bmp != null && !bmp.isRecycled()) {
            setImage(view, bmp);
            return;
        }

        view.setBackgroundResource(resId);
        view.setImageDrawable(null);
        if (bmp != null && bmp.isRecycled()) {
            memoryCache.remove(url);
        }

        ImageRequest imageRequest = new ImageRequest(view, url, prefix);
        pendingStack.push(imageRequest);
        processNext();
    }

    /**
     * Static helpers through which ImageResultHandler and the worker reach the loader; each
     * forwards to the given instance, and setReady returns the value it set.
     */
    public static Handler getResultHandler(ImageLoader loader) {
        return loader.resultHandler;
    }

    public static Queue getLoadingQueue(ImageLoader loader) {
        return loader.inProgressQueue;
    }

    public static Handler getWorkerHandler(ImageLoader loader) {
        return loader.workerHandler;
    }

    public static void startNextLoad(ImageLoader loader) {
        loader.processNext();
    }

    public static Bitmap loadBitmap(ImageLoader loader, String filePath) {
        return loader.decodeFile(filePath);
    }

    public static void showBitmap(ImageLoader loader, ImageView view, Bitmap bmp) {
        loader.setImage(view, bmp);
    }

    public static boolean setReady(ImageLoader loader, boolean ready) {
        loader.ready = ready;
        return ready;
    }
}

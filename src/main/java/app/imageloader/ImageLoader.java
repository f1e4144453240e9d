/*
 * Loads images into ImageViews keyed by a long id. showResource either shows a cached drawable at
 * once, or shows a default resource and queues a LoadRequest. A background LoadLoop thread drains
 * the queue and submits a DecodeTask to a fixed thread pool. The decode result is posted to the
 * handler and applied by BitmapViewCallback, which also fills the cache. Each view's tag holds its
 * current key and is checked at both stages, so work for a rebound view is dropped.
 */
package app.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.BitmapUtils2;
import app.util.DateTextUtil;

@SuppressLint("NewApi")
public class ImageLoader {

    public ImageLoader(Context context) {
        // The pool size is the processor count with a floor of two: a single-core device gets 2
        // threads and an eight-core one gets 8.
        int core = Runtime.getRuntime().availableProcessors();
        if (core < 2) {
            core = 2;
        }
        executor = Executors.newFixedThreadPool(core);
        this.context = context;
        worker = new LoadLoop();
        // Field initializers have already run before this body, so the loop thread starts with the
        // pending list, lock and handler in place.
        new Thread(worker).start();
    }
    
    public ExecutorService executor;
    public int sampleSize = 2000;
    public Context context;
    public LoadLoop worker;
    /**
     * 1 selects setImageDrawable; any other value, including the default 0, sets the background.
     */
    public int displayMode;
    public int viewWidth;
    public int viewHeight;
    public boolean downSample;
    /**
     * Soft references let the garbage collector reclaim drawables under memory pressure; a cleared
     * entry stays in the map and is treated as a miss.
     */
    public HashMap<Long, SoftReference<Drawable>> cache =
               new HashMap<Long, SoftReference<Drawable>>();
    public Object lock = new Object();
    public List<LoadRequest> pending = Collections.synchronizedList(new ArrayList<LoadRequest>());
    public boolean running = true;
    public boolean notified = true;
    /**
     * Created on the thread that constructs the loader and bound to its Looper, so decode results
     * are delivered on that thread.
     */
    public Handler handler = new Handler();
    
    public static interface LoadCallback {
        public void onBitmapLoaded(long photoId, Bitmap bitmap, boolean animate);
    }
    
    public static boolean isDownSample(ImageLoader loader) {
        return loader.downSample;
    }
    
    public static int getSampleSize(ImageLoader loader) {
        return loader.sampleSize;
    }
    
    public static ExecutorService getExecutor(ImageLoader loader) {
        return loader.executor;
    }
    
    public static HashMap getCache(ImageLoader loader) {
        return loader.cache;
    }
    
    public static int getDisplayMode(ImageLoader loader) {
        return loader.displayMode;
    }
    
    public static boolean isRunning(ImageLoader loader) {
        return loader.running;
    }
    
    public static List getPending(ImageLoader loader) {
        return loader.pending;
    }
    
    public static Object getLock(ImageLoader loader) {
        return loader.lock;
    }
    
    public static boolean isNotified(ImageLoader loader) {
        return loader.notified;
    }
    
    public static Context getContext(ImageLoader loader) {
        return loader.context;
    }
    
    public static Handler getHandler(ImageLoader loader) {
        return loader.handler;
    }
    
    public static List setPending(ImageLoader loader, List pending) {
        loader.pending = pending;
        return pending;
    }
    
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
    
    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }
    
    public void setDownSample(boolean downSample) {
        this.downSample = downSample;
    }
    
    public void showResource(ImageView view, long key, boolean animate, int defaultResId, int cacheIndex) {
        if (viewWidth == 0 || viewHeight == 0) {
            LayoutParams param = view.getLayoutParams();
            viewWidth = param.width;
            viewHeight = param.height;
        }
        // A hit shows the cached drawable and sets the tag without queuing anything. A missing or
        // cleared reference falls through to a fresh load.
        if (cache.containsKey(key)) {
            SoftReference<Drawable> reference = cache.get(key);
            if (reference != null) {
                Drawable drawable = reference.get();
                if (drawable != null) {
                    if (displayMode != 1) {
                        view.setBackgroundDrawable(drawable);
                  } else {
                        view.setImageDrawable(drawable);
                  }
                  view.setTag(key);
                  return;
                }
            }
        }
        // The default resource is decoded again on every miss and shown as a placeholder until the
        // real bitmap arrives.
        Bitmap init = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        if (downSample) {
            init = BitmapUtils2.toRoundedBitmap(init, sampleSize);
        }
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), init);
        if (displayMode != 1) {
            view.setBackgroundDrawable(drawable);
      } else {
            view.setImageDrawable(drawable);
      }
        // The tag is set before enqueueing so that it marks this key as the view's current one. A
        // later showResource for another key makes this request stale.
        view.setTag(key);
        LoadCallback cb = createCallback(view, defaultResId);
        enqueue(view, key, animate, cb, cacheIndex);
    }
    
    public final void enqueue(ImageView view, long key, boolean animate, LoadCallback cb, int cacheIndex) {
        LoadRequest request = new LoadRequest();
        request.view = view;
        request.key = key;
        request.callback = cb;
        request.id = cacheIndex;
        request.animate = animate;
        // The add must come before the notify. The loop checks pending.size() while holding the
        // worker monitor, and this notify cannot run until the loop is past that check or inside
        // wait(), so no wakeup is lost.
        pending.add(request);
        synchronized (worker) {
            worker.notify();
        }
    }
    
    public final LoadCallback createCallback(ImageView view, int defaultResId) {
        return new BitmapViewCallback(this, view);
    }
    
    public void shutdown() {
        // running is cleared first so the loop thread breaks out once the notify wakes it.
        // shutdownNow then interrupts decodes in progress, and DecodeTask drops any result once
        // running is false.
        running = false;
        cache.clear();
        synchronized (worker) {
            worker.notify();
        }
        executor.shutdownNow();
    }
    
    class LoadLoop implements Runnable {

        final ImageLoader imageLoader = ImageLoader.this;

        @Override
        public void run() {
            while (running) {
                while (pending.size() > 0) {
                    synchronized (lock) {
                        try {
                            if (!notified) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Newest request first; skip views rebound to another key
                    LoadRequest request = pending.remove(pending.size() - 1);
                    // request.view is nulled on both branches, so a request handed to the executor
                    // or dropped no longer holds the ImageView.
                    if (request.view != null &&
                        !DateTextUtil.isEmpty(request.view.getTag().toString()) &&
                        request.key == Long.parseLong(request.view.getTag().toString())) {
                        request.view = null;
                        DecodeTask task = new DecodeTask(this, request);
                        executor.execute(task);
                    } else {
                        request.view = null;
                    }
                }
                // running and pending are checked under the same monitor that enqueue and shutdown
                // notify on, so the loop does not sleep past a new request or a shutdown.
                synchronized (this) {
                    if (!running) {
                        break;
                    }
                    try {
                        if (pending.size() <= 0) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            pending.clear();
            pending = null;
        }
    }
    
    /**
     * One queued load, with the cacheIndex stored as id.
     */
    class LoadRequest {
        public ImageView view;
        public long key;
        public LoadCallback callback;
        public int id;
        public boolean animate;
        
        @Override
        public boolean equals(Object object) {
            // Two requests are equal whenever their ids match, whatever their keys or views.
            return ((LoadRequest)object).id == id;
        }
        
        @Override
        public int hashCode() {
            // The hash depends on id only, matching equals: id 5 gives 37 * 37 + 5 = 1374.
            final int prime = 37;
            int result = prime;
            result = prime * result + (id);
            return result;
        }
    }
}

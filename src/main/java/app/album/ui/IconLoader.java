/*
 * Shows thumbnails in ImageViews and caches them by file path in a static map of soft references;
 * one worker thread does the decoding or decrypting. requestThumbnail serves a cache hit at once.
 * On a miss it shows the placeholder and records a LoadRequest under the view, and a single
 * coalesced message makes the loader's handler start the worker and queue a pass. The worker fills
 * every unclaimed cache entry, then messages back. processPendingRequests then retries each
 * waiting view and queues another pass for any still missing.
 */
package app.album.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.util.Logger;
import ws.cysano.sentry.R;

/**
 * The handler is created in a field initializer with the constructing thread's looper, so that
 * thread must have one; every view update here happens on it.
 */
public class IconLoader implements Handler.Callback {
    public Context context;

	/*
	保存图标的缓存，根据文件路径获取图标缓存
     */

    public static final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();


    // 图标提取器，用于从文件提取获取图标，并存储到缓存中
    public ExtractorThread extractorThread;
    /* 是否已有待处理的提取消息 */
    public boolean requestPending = false;

    /* 消息处理句柄 */
    public final Handler handler = new Handler(this);
    /* 图标加载请求列表 */
    public final ConcurrentHashMap<ImageView, LoadRequest> pendingRequests = new ConcurrentHashMap<ImageView, LoadRequest>();

    /* 是否暂停获取图标 */
    public boolean paused;
    /* 请求处理图标提取 */
    private static final int MESSAGE_REQUEST_EXTRACTING = 1;
    /* 提取完之后通知处理图标显示 */
    private static final int MESSAGE_PROCESS_EXTRACTED = 2;

    /* 图标缓存实体的状态*/
    private static final int CONTENT_UNKNOWN = 0; // 默认
    /**
     * An entry goes from UNKNOWN to NEEDED when the worker claims it, and to READY once a result
     * is stored. tryLoadFromCache sets any entry without a usable bitmap back to UNKNOWN.
     */
    private static final int CONTENT_NEEDED = 1;// 提取文件图标
    /**
     * READY with no bitmap counts as loaded: the placeholder is shown and the path is not retried
     * while the entry exists.
     */
    private static final int CONTENT_READY = 2;// 加载文件图标

    /**
     * CacheEntry为图标缓存的抽象类 SoftBitmapEntry为SoftReference<Bitmap>的图标缓存实体
     */
    private static abstract class CacheEntry {
        public int state;

        /**
         * Always returns a new SoftBitmapEntry, whatever the argument. It starts in state 0
         * (CONTENT_UNKNOWN) with no reference, so it reports isEmpty().
         */
        public static CacheEntry create(String representationImage) {
            return new SoftBitmapEntry();
        }

        public abstract boolean isEmpty();

        public abstract void setBitmap(Object object);

        public abstract boolean showOn(ImageView listener);
    }

    /**
     * A null bitmapRef means nothing was stored. A non-null one whose referent the collector
     * cleared means the bitmap must be decoded again.
     */
    private static class SoftBitmapEntry extends CacheEntry {
        /* 图标软引用 */
        public SoftReference<Bitmap> bitmapRef;

        public SoftBitmapEntry() {
            super();
        }

        @Override
        public boolean isEmpty() {
            return bitmapRef == null;
        }

        @Override
        public void setBitmap(Object object) {
            this.bitmapRef = (object == null ? null : new SoftReference<Bitmap>(
                    (Bitmap) object));
        }

        /**
         * 将缓存的图标设置到视图上
         *
         * @return 引用已被回收时返回false
         */
        @Override
        public boolean showOn(ImageView imageView) {
            // Reached only after isEmpty() is false, so bitmapRef is set, but get() may still
            // return null.
            Bitmap bitmap = bitmapRef.get();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 图标加载请求 LoadRequest
     */
    private static class LoadRequest {
        /**
         * representationPath must be non-null for anything to load. Action 'visible' decodes the
         * file; 'hidden' or 'receive' decrypts it.
         */
        public String path;// 文件路径
        public String representationPath;// 所需要的Icon替代文件路径
        public String action;

        public LoadRequest(String path, String representationPath, String action) {
            this.path = path;
            this.representationPath = representationPath;
            this.action = action;
        }
    }

    /**
     * 图标提取线程 ExtractorThread，在子线程中提取图标并存入缓存
     */
    private class ExtractorThread extends HandlerThread implements
            Handler.Callback {
        private static final String THREAD_NAME = "FileIconLoader";

        private static final int MESSAGE_PRELOAD_BITMAPS = 0;
        /**
         * Created on first use and tied to this thread's looper, so handleMessage below runs on
         * the worker.
         */
        public Handler workHandler;
        /**
         * These totals grow over the thread's lifetime and are only printed.
         */
        public long startTime=0;
        public long sdCostTime=0;
        public long ramCostTime=0;// 统计解码耗费的时间

        public ExtractorThread() {
            super(THREAD_NAME);
        }

        /**
         * 在主线程中调用，发送消息后handleMessage将在该子线程中执行，提取缓存
         */
        public void queueExtraction() {
            // getLooper() waits until the started thread has its looper ready, which is why
            // start() is called before the first queueExtraction.
            if (workHandler == null) {
                workHandler = new Handler(getLooper(), this);
            }
            System.out.println("mExtractorHandler2");
            workHandler.sendEmptyMessage(MESSAGE_PRELOAD_BITMAPS);
        }

        @Override
        public boolean handleMessage(Message message) {
            // 提取文件图标
            // 从请求列表中提取缩略图，在子线程中
            System.out.println("开始时间：" + System.currentTimeMillis());
            // The request map is shared with the handler thread. Its iterator is weakly
            // consistent, so requests added or removed during a pass cause no exception.
            for (Iterator<LoadRequest> iterator = getPendingRequests(IconLoader.this).values()
                    .iterator(); iterator.hasNext();) {
                LoadRequest request = iterator.next();
                // 没有缓存实体或已在处理的请求跳过
                CacheEntry entry = (CacheEntry) getCache().get(request.path);
                // Skips paths without an entry and entries already claimed or finished, so a path
                // requested by several views is decoded once per pass.
                if (entry == null
                        || entry.state != CONTENT_UNKNOWN) {
                    continue;
                }

                entry.state = CONTENT_NEEDED;

                // With a null representationPath or any other action nothing loads. The entry
                // still becomes READY below, empty, so the view keeps the placeholder.
                if (request.representationPath != null) {
                    if (request.action.equals("visible")) {
                        Bitmap bitmap=null;
                        try {
                            // For '/mnt/sdcard/DCIM/a.jpg' this gives 'DCIM/a', stored under
                            // thumbnailCacheDir without an extension. A path without '.' throws
                            // here, and the catch leaves the entry empty.
                            String thumnNameFile=request.path.substring(0,request.path.lastIndexOf(".")).replace("/mnt/sdcard/", "");

                            String CachePath= AppPaths.thumbnailCacheDir+thumnNameFile;
                            File newFile = new File(CachePath);
                            if(newFile.exists()){
                                Logger.info("本应用文件夹下获取图片：",CachePath);

                                // 仅用于统计从SD卡直接解码的耗时，结果不使用
                                startTime=System.currentTimeMillis();
                                FileInputStream sdStream = new FileInputStream(newFile);
                                try {
                                    BitmapFactory.decodeStream(sdStream);
                                } finally {
                                    sdStream.close();
                                }
                                sdCostTime+=System.currentTimeMillis()-startTime;

                                FileInputStream inputstream = null;
                                try {
                                    inputstream = new FileInputStream(newFile);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                byte[] buffer = new byte[(int) newFile.length() ];
                                try {
                                    inputstream.read(buffer);
                                } finally {
                                    inputstream.close();
                                }
                                startTime=System.currentTimeMillis();
                                 bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                                ramCostTime+=System.currentTimeMillis()-startTime;

                            }else{//加载SD卡的原图
                                //只需要设置inJustDecodeBounds参数为true就能读取出image的各种属性，而不会真正去申请内存。
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                File file=new File(request.path);
                                FileInputStream boundsStream = new FileInputStream(file);
                                try {
                                    BitmapFactory.decodeStream(boundsStream, null, options);
                                } finally {
                                    boundsStream.close();
                                }
                                options.inJustDecodeBounds = false;
                                // Caps output near 8100 pixels. A 3000x2000 image gives
                                // ceil(sqrt(6,000,000/8100)) = 28, rounded to 32, so it decodes at
                                // about 94x63.
                                options.inSampleSize=computeInSampleSize(options,-1,8100);

                                FileInputStream imageStream = new FileInputStream(file);
                                try {
                                    bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                                } finally {
                                    imageStream.close();
                                }

                            /* 将得到的缩略图保存到缓存路径 */
                                String filePath = CachePath.substring(0, CachePath.lastIndexOf("/"));
                                // Missing parent folders are created so the cache copy can be
                                // written; the next request for this path then takes the
                                // cached-file branch.
                                if (!(new File(filePath).isDirectory())) {
                                    new File(filePath).mkdirs();
                                }
                                File saveFile=new File(CachePath);
                                saveFile.createNewFile();
                                FileOutputStream outStream = new FileOutputStream(saveFile);
                                try {
                                    BufferedOutputStream bufferOutput = new BufferedOutputStream(outStream, 16 * 1024);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bufferOutput);//Bitmap.CompressFormat.JPEG 有损压缩模式
                                    bufferOutput.flush();
                                    bufferOutput.close();
                                } finally {
                                    outStream.close();
                                }

                            }
                            entry.setBitmap(bitmap);

                        } catch (Exception e) {
                            // A failure keeps whatever bitmap the entry held, which is none for a
                            // new entry. The entry is still marked READY, so the path is not
                            // retried.
                            e.printStackTrace();
                        }

                    } else if (request.action.equals("hidden")||request.action.equals("receive")) {
                        Bitmap bitmap;
                        File file = new File(request.path);
                        String filePath = request.path;
                        if (file.exists()) {
                            LocalCrypto crypto = new LocalCrypto();
                            // Uses LocalCrypto with the current user's id instead of
                            // BitmapFactory; a null result leaves the entry empty, as a missing
                            // file does.
                            bitmap = crypto.decryptPicWithId(request.path, 0, 0,
                                    AppState.getInstance().getUserId());
                        } else {
                            bitmap = null;
                            Logger.info("hidden缩略图不存在", filePath);
                        }
                        entry.setBitmap(bitmap);
                    }
                }

                entry.state = IconLoader.CONTENT_READY;
                getCache().put(request.path, entry);

            }
            System.out.println("SD 时间："+sdCostTime);
            System.out.println("RAM 时间："+ramCostTime);
            System.out.println("结束时间："+System.currentTimeMillis());
            // One notification per pass, sent after the whole request list, so waiting views are
            // refreshed in one batch.
            handler.sendEmptyMessage(MESSAGE_PROCESS_EXTRACTED);
            return true;
        }
        /**
         * Rounds the raw factor up to a power of two when it is at most 8, and otherwise up to a
         * multiple of 8: 3 becomes 4, 5 becomes 8 and 28 becomes 32.
         */
        public int computeInSampleSize(BitmapFactory.Options options,
                                       int minSideLength, int maxNumOfPixels) {
            int initialSize = computeScaleFactor(options, minSideLength,
                    maxNumOfPixels);

            int roundedSize;
            if (initialSize <= 8) {
                roundedSize = 1;
                while (roundedSize < initialSize) {
                    roundedSize <<= 1;
                }
            } else {
                roundedSize = (initialSize + 7) / 8 * 8;
            }

            return roundedSize;
        }
        public int computeScaleFactor(BitmapFactory.Options options,
                                       int minSideLength, int maxNumOfPixels) {
            // lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels;
            // for example, 400x300 at 8100 gives ceil(sqrt(14.8)) = 4. upperBound keeps both sides
            // at least minSideLength, or is 90 when that is -1.
            int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                    .ceil(Math.sqrt((double) options.outWidth * options.outHeight
                            / maxNumOfPixels));
            int upperBound = (minSideLength == -1) ? 90 : (int) Math.min(
                    Math.floor((double) options.outWidth / minSideLength),
                    Math.floor((double) options.outHeight / minSideLength));

            // When the bounds conflict the pixel cap wins; -1 marks a limit as not given.
            if (upperBound < lowerBound) {
                return lowerBound;
            }

            if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
                return 1;
            } else if (minSideLength == -1) {
                return lowerBound;
            } else {
                return upperBound;
            }
        }
    }
    /**
     * 获取图片，从缓存获取，当缓存没有时，加入待提取图片列表
     *
     * @param view
     *            用于显示图标
     * @return boolean 已加载返回true，否则返回false
     */
    public boolean requestThumbnail(ImageView view, String path,
                                    String representationPath, String action, int screenWidth) {
        // 尝试从图标缓存中显示图标
        boolean isCache = tryLoadFromCache(view, path, representationPath);
        // A hit drops any older request for this view, so a reused view never later gets another
        // path's image.
        if (isCache) {
            pendingRequests.remove(view);
        } else {
            // 将图片加入加载列表，准备加载
            pendingRequests.put(view, new LoadRequest(path,
                    representationPath, action));

            // Requests are keyed by view, so a reused view's new request replaces its old one.
            // While paused, requests accumulate without starting a pass.
            if (!paused) {
                requestExtracting();
            }
        }
        return isCache;
    }

    /**
     * 从缓存中加载图标
     *
     * @param path
     *            用于作为缓存的key值
     * @return boolean 已加载返回true，否则返回false
     */
    public final boolean tryLoadFromCache(ImageView view, String path,
                                     String representationPath) {

        // 获取文件路径对应的图标缓存
        CacheEntry entry = (CacheEntry) getCache().get(path);

        // Creating the UNKNOWN entry here is what lets the worker process this path later.
        if (entry == null) {// 若不存在，创建空图标缓存，默认状态为 CONTENT_UNKNOWN
            entry = CacheEntry.create(representationPath);
            if (entry == null) {
                return false;
            }
            getCache().put(path, entry);
        } else if (entry.state == IconLoader.CONTENT_READY) {// 状态已存在为 CONTENT_READY

            if (entry.isEmpty()) {// 内容为空，则显示默认图标
                showDefaultIcon(view, representationPath);
                // Returning true tells callers to drop the request rather than retry.
                return true;
            } else {
                // 尝试显示图标
                if (entry.showOn(view)) {// 若显示失败返回false，原因可能是引用断开了，重新加载
                    System.out.println("**************通过缓存加载图片***********");
                    return true;
                } else {
                    // The soft reference was cleared; the entry is emptied and reset to UNKNOWN
                    // below so the worker decodes it again.
                    entry.setBitmap(null);
                }
            }
        }
        // 图标还未准备好，显示默认图标并等待提取
        showDefaultIcon(view, representationPath);
        // This also resets an entry the worker has claimed but not finished, making it eligible
        // for the next pass.
        entry.state = IconLoader.CONTENT_UNKNOWN;

        return false;
    }
    /**
     * requestPending lets only the first call before the handler runs post a message; handling
     * that message clears the flag.
     */
    public final void requestExtracting() {
        System.out.println("requestExtracting***********");
        if (!requestPending) {
            requestPending = true;
            handler.sendEmptyMessage(MESSAGE_REQUEST_EXTRACTING);
            System.out.println("requestExtracting***********sendEmptyMessage");
        }
    }
    public final void processPendingRequests() {

        // Runs on the handler's thread; removing through the key iterator removes the request from
        // the map itself.
        for (Iterator<ImageView> i = ((AbstractMap<ImageView, LoadRequest>) pendingRequests).keySet().iterator(); i
                .hasNext();) {
            ImageView view = i.next();
            LoadRequest request = pendingRequests.get(view);
            // 缓存中已有图标时，移除该请求
            boolean isCache = tryLoadFromCache(view, request.path,
                    request.representationPath);
            if (isCache) {
                i.remove();// 移除请求列表中 已经加载缓存的图标
            }
        }

        // If there is anything left, start the extractor thread
        if (!pendingRequests.isEmpty()) {
            // Views still unserved, such as paths added during the pass or bitmaps already
            // reclaimed, get another pass.
            System.out.println("processExtractThumbnails4***********");
            requestExtracting();
        }
    }
    public final void showDefaultIcon(ImageView imageView,
                                 String representationImage) {
        imageView.setImageResource(R.drawable.moren);
    }
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {

            // 提取图标
            case MESSAGE_REQUEST_EXTRACTING: {
                System.out.println("handleMessage***********MESSAGE_REQUEST_EXTRACTING");
                requestPending = false;// 允许再次发送提取请求
                if (extractorThread == null) {
                    extractorThread = new ExtractorThread();
                    extractorThread.start();
                }
                extractorThread.queueExtraction();
                return true;
            }
            // 显示图标
            case MESSAGE_PROCESS_EXTRACTED: {
                // While paused, results stay cached and requests are kept until
                // processPendingRequests is called again.
                if (!paused) {
                    processPendingRequests();
                }
                return true;
            }
        }
        return false;
    }

    public IconLoader(Context context) {
        this.context = context;
    }

    /**
     * The cache is static, so all loaders share entries and states per path. The raw return type
     * is why callers cast to CacheEntry.
     */
    public static ConcurrentHashMap getCache() {
        return cache;
    }

    // 获取加载器中要加载的图标请求列表
    public static ConcurrentHashMap getPendingRequests(IconLoader loader) {
        // Returns the live map itself, which the worker iterates.
        return loader.pendingRequests;
    }
}

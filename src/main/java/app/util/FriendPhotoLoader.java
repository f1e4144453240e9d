package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.core.callback.LocalCrypto;
import app.telvivex.db.ContactUtils;

public class FriendPhotoLoader implements Handler.Callback {

    public static final String[] EMPTY_ARGS = new String[0];

    /**
     * Cache entry for a single contact photo.
     */
    private static class CacheEntry {
        // 0 = needs loading, 1 = queued for loading, 2 = loaded
        public int state;

        /**
         * Soft reference to the contact photo bitmap
         */
        public SoftReference<Bitmap> bitmap;
    }

    /**
     * Map: photoId -> cache entry
     */
    public final ConcurrentHashMap<Long, CacheEntry> cache = new ConcurrentHashMap<>();

    /**
     * Map: imageView -> photoId
     */
    public final ConcurrentHashMap<ImageView, Long> pendingViews = new ConcurrentHashMap<>();

    // Handler on the thread that created the loader
    public final Handler handler = new Handler(this);

    /**
     * Photo loading thread
     */
    public PhotoQueryThread queryThread;
    public final Context context;

    /**
     * True while loading is paused.
     */
    public boolean paused;

    public boolean loadScheduled;

    public final int placeholderRes;

    /**
     * Constructor.
     *
     * @param context an association to the caller's context
     */
    public FriendPhotoLoader(Context context, int placeholderRes) {
        this.placeholderRes = placeholderRes;
        this.context = context;
    }

    public static String[] getEmptyArgs() {
        return EMPTY_ARGS;
    }

    public static Handler getHandler(FriendPhotoLoader loader) {
        return loader.handler;
    }

    public static Context getContext(FriendPhotoLoader loader) {
        return loader.context;
    }

    /**
     * This cycles through views and updates them if needed.
     */
    public final void refreshViews() {
        Iterator<ImageView> iterator = pendingViews.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            long photoId = pendingViews.get(view);
            if (bindCached(view, photoId)) {
                iterator.remove();
            }
        }

        if (!pendingViews.isEmpty()) {
            scheduleLoad();
        }
    }

    public final void scheduleLoad() {
        if (!loadScheduled) {
            loadScheduled = true;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Stops loading images, kills the image loading thread and clears all
     * pending requests.
     */
    public void release() {
        pause();
        if (queryThread != null) {
            queryThread.quit();
            queryThread = null;
        }
        pendingViews.clear();
        cache.clear();
    }

    public void resume() {
        paused = false;
        if (!pendingViews.isEmpty()) {
            scheduleLoad();
        }
    }

    public void pause() {
        paused = true;
    }

    public void load(ImageView view, long photoId) {
        if (photoId == 0) {
            view.setImageDrawable(context.getResources().getDrawable(placeholderRes));
            pendingViews.remove(view);
        } else {
            if (bindCached(view, photoId)) {
                pendingViews.remove(view);
            } else {
                pendingViews.put(view, photoId);
                if (!paused) {
                    scheduleLoad();
                }
            }
        }
    }

    /**
     * Checks if the photo is present in cache. If so, sets the photo on the
     * view.
     *
     * @return false if the photo needs to be (re)loaded from the provider.
     */
    public final boolean bindCached(ImageView view, long photoId) {
        CacheEntry entry = cache.get(photoId);
        if (entry == null) {
            entry = new CacheEntry();
            cache.put(photoId, entry);
        } else if (entry.state == 2) {
            SoftReference<Bitmap> bRef = entry.bitmap;
            if (bRef == null) {
                view.setImageResource(placeholderRes);
                return true;
            }

            Bitmap bitmap = bRef.get();

            if (bitmap != null) {
                view.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
                return true;
            }

            entry.bitmap = null;
        }

        view.setImageResource(placeholderRes);
        entry.state = 0;
        return false;
    }

    /**
     * Stores the supplied photo data, decoded, in cache.
     */
    public final void cacheDecoded(long photoId, byte[] photoData) {
        if (paused) {
            return;
        }

        CacheEntry entry = new CacheEntry();
        entry.state = 2;

        if (photoData != null) try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, null);
            if (bitmap != null) {
                entry.bitmap = new SoftReference<Bitmap>(bitmap);
            }
        } catch (OutOfMemoryError ignored) {}

        cache.put(photoId, entry);
    }

    /**
     * Populates an array of photo IDs that need to be loaded.
     */
    public final void collectPending(ArrayList<Long> ids, ArrayList<String> strs) {
        ids.clear();
        strs.clear();

        Collection<Long> values = pendingViews.values();

        for (long id : values) {
            CacheEntry entry = cache.get(id);
            if (entry != null && entry.state == 0) {
                entry.state = 1;
                ids.add(id);
                strs.add(Long.toString(id));
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                loadScheduled = false;
                if (!paused) {
                    if (queryThread == null) {
                        queryThread = new PhotoQueryThread(context.getContentResolver());
                        queryThread.start();
                    }

                    queryThread.requestLoad();
                }
                return true;

            case 2:
                if (!paused) {
                    refreshViews();
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * A thread that runs in the background and loads photo data off of the main
     * thread.
     */
    private class PhotoQueryThread extends HandlerThread implements Handler.Callback {

        /**
         * Used for building SQL queries.
         */
        public final StringBuilder selection = new StringBuilder();

        /**
         * Array of photo IDs to load data for.
         */
        public final ArrayList<Long> ids = new ArrayList<>();

        /**
         * Array of photo IDs to load as strings.
         */
        public final ArrayList<String> idStrings = new ArrayList<>();

        /**
         * Handler for messages sent to the thread.
         */
        public Handler handler;
        public LocalCrypto decoder;

        /**
         * Constructor.
         *
         * @param contentResolver to use for queries.
         */
        public PhotoQueryThread(ContentResolver contentResolver) {
            super("FriendPhotoLoader");
            decoder = new LocalCrypto();
        }


        /**
         * Loads thumbnail images.
         */
        public final void queryBitmaps() {
            Cursor pCur = null;

            try {
                collectPending(ids, idStrings);
                int idCount = ids.size();

                if (idCount != 0) {
                    selection.setLength(0);
                    selection.append("id").append(" IN(");
                    for (int i = 0; i < idCount; i++) {
                        if (i != 0) {
                            selection.append(',');
                        }
                        selection.append('?');
                    }
                    selection.append(')');

                    pCur = ContactUtils.queryContacts(new String[]{
                            "id",
                            "data",
                            "authorityId"
                            }, selection.toString(), idStrings.toArray(getEmptyArgs()), getContext(FriendPhotoLoader.this));

                    if (pCur != null) {
                        int idColumn = pCur.getColumnIndex("id");
                        int bDataColumn = pCur.getColumnIndex("data");
                        int bAuthorityId = pCur.getColumnIndex("authorityId");
                        while (pCur.moveToNext()) {
                            Long id = pCur.getLong(idColumn);
                            byte[] photoData = pCur.getBlob(bDataColumn);
                            int authorityId = pCur.getInt(bAuthorityId);
                            photoData = decoder.decryptBytesWithId(photoData, authorityId);

                            cacheDecoded(id, photoData);
                            ids.remove(id);
                        }
                    }
                }

                for (int i = 0, size = ids.size(); i < size; i++) {
                    Long id = ids.get(i);
                    cacheDecoded(id, null);
                }
            } finally {
                if (pCur != null) {
                    pCur.close();
                }
            }
        }

        /**
         * Requests the image loading thread to load the image associated with
         * the supplied view.
         */
        public void requestLoad() {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            handler.sendEmptyMessage(0);
        }

        /**
         * Processes requests on the image loading thread.
         */
        @Override
        public boolean handleMessage(Message msg) {
            queryBitmaps();
            getHandler(FriendPhotoLoader.this).sendEmptyMessage(2);
            return true;
        }
    }
}

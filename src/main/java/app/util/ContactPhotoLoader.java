/*
 * Shows a name and photo for a phone number in a view holder. It fills the holder from a cache on
 * the main thread, or from one background HandlerThread when the cache has no result. showPhoto
 * binds from the cache, or records the holder in pendingViews and posts MESSAGE_REQUEST_LOADING.
 * The main handler then starts the worker if needed. The worker marks requested entries as
 * loading, looks up names and photo bytes, stores loaded entries and replies with
 * MESSAGE_SEND_PENDING, so processPending can rebind the waiting holders. cache and pendingViews
 * are concurrent maps shared by both threads, and pause, resume and shutdown gate the whole cycle.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.contact.data.Contact;
import app.contact.data.SystemContactsAccess;
import app.telvivex.db.ContactStore;
import app.telvivex.db.ContactSync;
import app.ui.country.PhoneNumbers;
import ws.cysano.sentry.R;

/**
 * Asynchronously loads contact names and photos by phone number.
 * Loads all entries through a single background thread and shows a default image if photo is empty.
 */
public class ContactPhotoLoader implements Handler.Callback {
    public static class ViewHolder {
        public ImageView photoView;
        public TextView nameView;
    }

    /**
     * Cache record for one number. Its state moves from requested to loading on the worker, then a
     * new loaded entry replaces it when results arrive.
     */
    private static class ContactCacheEntry {
        // The entry has been requested but not fetched yet
        private static final int STATE_REQUESTED = 0;
        // The entry is being fetched
        private static final int STATE_LOADING = 1;
        private static final int STATE_LOADED = 2;
        /**
         * A soft reference lets the system reclaim the bitmap under memory pressure. A cleared
         * reference makes tryBindCached request the number again.
         */
        public SoftReference<Bitmap> bitmap;
        /**
         * Display name found for the number. When it is null or empty, the formatted number is
         * shown instead.
         */
        public String name;
        public int state;

        public ContactCacheEntry() {
        }
    }

    public ContactPhotoLoader(Context context) {
        this.context = context;
    }

    // @return true表示该视图无需再加载
    public final boolean tryBindCached(ViewHolder vh, long phoneId) {
        ContactCacheEntry entry = this.cache.get(Long.valueOf(phoneId));
        if (entry == null) {
            entry = new ContactCacheEntry();
            this.cache.put(Long.valueOf(phoneId), entry);
        } else if (ContactCacheEntry.STATE_LOADED == entry.state) {
            if (StringUtil.isEmpty(entry.name)) {
                vh.nameView.setText(PhoneNumbers.formatNumber("" + phoneId));
            } else {
                vh.nameView.setText(entry.name);
            }
            // A loaded entry with no bitmap means no photo was found or it could not be decoded.
            // The default image is final and no reload is requested.
            if (entry.bitmap == null) {
                vh.photoView.setImageResource(R.drawable.contact_friend_bg);
                return true;
            }
            Bitmap bitmap = entry.bitmap.get();
            if (bitmap != null) {
                vh.photoView.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
                return true;
            }
            // The soft reference was cleared, so it is dropped and the code falls through to mark
            // the entry requested again. That reloads both the name and the photo.
            entry.bitmap = null;
        }
        vh.nameView.setText("");
        vh.photoView.setImageResource(R.drawable.contact_friend_bg);
        entry.state = ContactCacheEntry.STATE_REQUESTED;
        return false;
    }

    /**
     * While paused, showPhoto only queues holders, the handler skips its work, and decodeAndCache
     * discards worker results.
     */
    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
        // Restarts the cycle for holders queued while paused.
        if (!this.pendingViews.isEmpty()) {
            requestProcessing();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both message types are handled on the thread whose Looper the handler field was bound
        // to.
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING:
                // The flag is cleared first, so showPhoto and processPending can post a new
                // request while this batch runs.
                this.scheduled = false;
                if (!this.paused) {
                    // The worker is created on the first request and reused until shutdown quits
                    // it.
                    if (this.fetchThread == null) {
                        this.fetchThread = new ContactFetchThread(this.context.getContentResolver());
                        this.fetchThread.start();
                    }
                    this.fetchThread.requestLoad();
                }
                return true;
            case MESSAGE_SEND_PENDING:
                if (!this.paused) {
                    processPending();
                }
                return true;
        }
        return false;
    }

    /**
     * This static bridge and the others like it let the inner worker class reach instance members.
     */
    public static void collectPending(ContactPhotoLoader instance, ArrayList<Long> ids) {
        instance.collectPending(ids);
    }

    /**
     * Collects phone ids to load by worker thread.
     */
    public final void collectPending(ArrayList<Long> ids) {
        ids.clear();
        for (Long id : this.pendingViews.values()) {
            ContactCacheEntry e = this.cache.get(id);
            if (e != null && e.state == ContactCacheEntry.STATE_REQUESTED) {
                e.state = ContactCacheEntry.STATE_LOADING;
                ids.add(id);
            }
        }
    }

    /* Replies with loaded entries from earlier request */
    private static final int MESSAGE_SEND_PENDING = 2;

    /*
     * Loading thread
     */
    private class ContactFetchThread extends HandlerThread implements Handler.Callback {
        /**
         * Reused across batches: collectPending fills it and loadBatch clears it at the end.
         */
        public final ArrayList<Long> pendingIds = new ArrayList<Long>();
        public Handler handler;
        public final ContentResolver resolver;

        public ContactFetchThread(ContentResolver resolver) {
            super("");
            this.resolver = resolver;
        }

        /**
         * Sends a message to this thread to load requested images.
         */
        public void requestLoad() {
            // The handler is created on the worker's Looper the first time it is needed. getLooper
            // waits until the started thread has prepared it, so the thread must be started before
            // this call, as handleMessage does.
            if (this.handler == null) {
                this.handler = new Handler(getLooper(), this);
            }
            this.handler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // The reply is sent after every batch, even an empty one, so processPending runs after
            // each request unless the loader is paused.
            loadBatch();
            ContactPhotoLoader.getHandler(ContactPhotoLoader.this).sendEmptyMessage(MESSAGE_SEND_PENDING);
            return true;
        }

        /**
         * For each id, the app's contact store is tried first. If that finds nothing, the system
         * contacts are searched by the full number, then by the number with its country code
         * stripped. The name comes from whichever contact was found. Photo bytes come either from
         * the system Data row for that contact's photoId, or from ContactSync for a store contact.
         */
        public final void loadBatch() {
            ContactPhotoLoader.collectPending(ContactPhotoLoader.this, this.pendingIds);
            for (Long id : this.pendingIds) {
                Contact contact = ContactStore.findContact(id + "", ContactPhotoLoader.getContext(ContactPhotoLoader.this));
                byte[] data = null;
                String tmp = "";
                Contact photoContact = null;
                if (contact == null) {//联系人为空，从本地通讯录寻找
                    photoContact = SystemContactsAccess.getContactByPhoneNumber(ContactPhotoLoader.getContext(ContactPhotoLoader.this), id + "");
                    if (photoContact == null) {
                        photoContact = SystemContactsAccess.getContactByPhoneNumber(ContactPhotoLoader.getContext(ContactPhotoLoader.this), PhoneNumbers.stripCountryCode(id + ""));
                    }
                    if (photoContact != null) {
                        tmp = photoContact.displayName;
                    }
                } else {
                    tmp = contact.getDisplayName(ContactPhotoLoader.getContext(ContactPhotoLoader.this));
                }
                if (contact == null && photoContact != null) {
                    Cursor c = null;
                    try {
                        c = this.resolver.query(
                                ContactsContract.Data.CONTENT_URI,
                                ContactPhotoLoader.getProjection(ContactPhotoLoader.this),
                                ContactsContract.Data._ID + " = ?",
                                new String[]{photoContact.photoId + ""},
                                null);
                        if (c != null) {
                            // If several rows match, the blob of the last row wins. Column 1 is
                            // data15 from the projection.
                            while (c.moveToNext()) {
                                Long photoId = Long.valueOf(c.getLong(0));
                                data = c.getBlob(1);
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                } else if (contact!=null) {
                    data = ContactSync.getPhoto(contact.contactId, ContactPhotoLoader.getContext(ContactPhotoLoader.this));
                }
                // Every id is stored, even with null data, so its entry becomes loaded and its
                // holder stops waiting.
                if (StringUtil.isEmpty(tmp)) {
                    String fn = PhoneNumbers.formatNumber(id + "");
                    ContactPhotoLoader.storeDecoded(ContactPhotoLoader.this, id.longValue(), fn, data);
                } else {
                    ContactPhotoLoader.storeDecoded(ContactPhotoLoader.this, id.longValue(), tmp, data);
                }
            }
            this.pendingIds.clear();
        }
    }

    public static String[] getProjection(ContactPhotoLoader instance) {
        return instance.projection;
    }

    /**
     * The Data column this loader reads as the photo blob.
     */
    private static final String COLUMN_NUMBER = "data15";

    public static Handler getHandler(ContactPhotoLoader instance) {
        return instance.handler;
    }

    public static Context getContext(ContactPhotoLoader instance) {
        return instance.context;
    }

    /**
     * Column order matters: loadBatch reads index 0 as the id and index 1 as the blob.
     */
    public final String[] projection = { //
            ContactsContract.Data._ID, //
            COLUMN_NUMBER//
    };

    // If actual request for image data has been sent as yet.
    public boolean scheduled;

    // If loading pause is requested.
    public boolean paused;

    // Cached thumbnail bitmaps, indexed by the ids.
    public final ConcurrentHashMap<Long, ContactCacheEntry> cache =
            new ConcurrentHashMap<Long, ContactCacheEntry>();

    // Phone ids and view holders which should be populated with names and images
    public final ConcurrentHashMap<ContactPhotoLoader.ViewHolder, Long> pendingViews =
            new ConcurrentHashMap<ContactPhotoLoader.ViewHolder, Long>();

    /**
     * Bound to the Looper of the thread that runs the constructor, so the loader must be built on
     * a thread that has one, such as the main thread.
     */
    public final Handler handler = new Handler(this);

    public final Context context;

    /* A request to load photos from the photo source. */
    private static final int MESSAGE_REQUEST_LOADING = 1;

    /**
     * Null until the first loading request, and null again after shutdown.
     */
    public ContactFetchThread fetchThread;

    /**
     * Processes requests on the main thread.
     */
    public final void processPending() {
        Iterator<ContactPhotoLoader.ViewHolder> iterator = this.pendingViews.keySet().iterator();
        while (iterator.hasNext()) {
            ContactPhotoLoader.ViewHolder vh = iterator.next();
            if (tryBindCached(vh, this.pendingViews.get(vh).longValue())) {
                iterator.remove();
            }
        }
        if (!this.pendingViews.isEmpty()) {
            requestProcessing();
        }
    }

    public final void requestProcessing() {
        // The scheduled flag keeps at most one loading request in the queue; handleMessage clears
        // it when that request is handled.
        if (!this.scheduled) {
            this.scheduled = true;
            this.handler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    public void showPhoto(ContactPhotoLoader.ViewHolder vh, long phoneId) {
        // A holder bound from the cache is removed from pendingViews, so an older queued number
        // cannot overwrite it later. Otherwise the holder is mapped to this number, replacing any
        // earlier one, and a load is requested unless the loader is paused.
        if (tryBindCached(vh, phoneId)) {
            this.pendingViews.remove(vh);
        } else {
            this.pendingViews.put(vh, Long.valueOf(phoneId));
            if (!this.paused) {
                requestProcessing();
            }
        }
    }

    public static void storeDecoded(ContactPhotoLoader instance, long id, String name, byte[] data) {
        instance.decodeAndCache(id, name, data);
    }

    /**
     * Decodes bitmap representing contact photo.
     */
    public final void decodeAndCache(long phoneId, String name, byte[] data) {
        // Results that arrive while paused are dropped, and the entry keeps its loading state.
        if (this.paused) {
            return;
        }
        // A fresh entry is put in place of the old one. It is filled before it is put, so
        // tryBindCached sees it only once its name and bitmap are set.
        ContactCacheEntry entry = new ContactCacheEntry();
        entry.state = ContactCacheEntry.STATE_LOADED;
        entry.name = name;

        if (data != null) {
            try {
                // If decoding returns null or runs out of memory, the entry is stored without a
                // bitmap and shows the default image. Any other throwable is logged.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
                if (bitmap != null) {
                    entry.bitmap = new SoftReference<Bitmap>(bitmap);
                }
            } catch (OutOfMemoryError e) {

            } catch (Throwable throwable) {
                Logger.logThrowable(throwable);
            }
        }
        this.cache.put(Long.valueOf(phoneId), entry);
    }

    public String getDisplayName(long phoneId) {
        // Returns the cached name when it is not empty. Otherwise it returns the number as decimal
        // text, for example 12345 gives "12345", even when the number was never loaded.
        if (this.cache.containsKey(Long.valueOf(phoneId))) {
            ContactCacheEntry entry = this.cache.get(Long.valueOf(phoneId));
            if ((entry != null) && (entry.name != null) && !StringUtil.isEmpty(entry.name)) {
                return entry.name;
            }
            return phoneId + "";
        }
        return phoneId + "";
    }

    public void shutdown() {
        // Pauses first so that a batch still finishing on the worker discards its results, then
        // quits the worker and empties both maps. A later resume and showPhoto will start a new
        // worker.
        pause();
        if (this.fetchThread != null) {
            this.fetchThread.quit();
            this.fetchThread = null;
        }
        this.pendingViews.clear();
        this.cache.clear();
    }
}

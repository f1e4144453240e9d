/*
 * Loads photos by numeric id into image views, caching decoded bitmaps and reading data on one
 * background HandlerThread. showPhoto binds from the cache, or queues the view in pendingViews and
 * posts MESSAGE_REQUEST_LOADING. The main handler starts the worker if needed. The worker collects
 * the requested ids, reads their rows in one IN query, decrypts each blob with LocalCrypto using
 * the row's authorityId, and stores loaded entries. It then replies with MESSAGE_SEND_PENDING, so
 * processPending can bind the waiting views. The pending flag keeps one loading request queued at
 * a time.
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
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.core.callback.LocalCrypto;
import app.telvivex.db.ContactUtils;

/**
 * An asynchronous photo retriever displayed a photo for a Photo manager.
 * Loads all images through a single background thread and supports image resource if photo is empty.
 */
public class FriendPhotoLoader2 implements  Handler.Callback
{
    /*
     * Loading thread
     */
    private class PhotoDecodeThread extends HandlerThread
            implements Handler.Callback {
        public Handler handler;
        /**
         * Reused selection buffer, reset at the start of each batch.
         */
        public final StringBuilder selection = new StringBuilder();
        public final ArrayList<Long> pendingIds = new ArrayList<Long>();
        /**
         * The same ids as pendingIds, as strings and in the same order; they serve as the query
         * arguments.
         */
        public final ArrayList<String> pendingIdStrings = new ArrayList<String>();
        /**
         * One decoder per worker, used only on the worker thread.
         */
        public LocalCrypto decoder = new LocalCrypto();

        public PhotoDecodeThread(ContentResolver resolver) {
            super("FriendPhotoLoader");
        }

        /**
         * Sends a message to this thread to load requested images.
         */
        public void requestLoad() {
            // The handler is created on the worker's Looper the first time it is needed. getLooper
            // waits until the started thread has prepared it.
            if (this.handler == null) {
                this.handler = new Handler(getLooper(), this);
            }
            this.handler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            loadBatch();
            // The reply is sent even when the batch was empty.
            FriendPhotoLoader2.getHandler(FriendPhotoLoader2.this).sendEmptyMessage(MESSAGE_SEND_PENDING);
            return true;
        }

        public final void loadBatch() {
            FriendPhotoLoader2.collectPending(FriendPhotoLoader2.this, this.pendingIds, this.pendingIdStrings);
            int count = this.pendingIds.size();
            if (count == 0) {
                return;
            }

            StringBuilder selection = this.selection;
            // For example, three ids give "id IN(?,?,?)", and its placeholders take
            // pendingIdStrings in order.
            selection.setLength(0);
            selection.append("id IN(");
            for (int i = 0; i < count; i += 1) {
                if (i != 0) {
                    selection.append(',');
                }
                selection.append('?');
            }
            selection.append(')');

            Cursor cursor = null;
            try {
                // 获取联系人id，头像数据
                String[] projection = {"id", "data", "authorityId"};
                cursor = ContactUtils.query(projection, selection.toString(), this.pendingIdStrings.toArray(FriendPhotoLoader2.getEmptyArray()), FriendPhotoLoader2.getContext(FriendPhotoLoader2.this));
                if (cursor != null) {
                    // Columns are looked up by name, so their order in the projection does not
                    // matter.
                    int idIndex = cursor.getColumnIndex("id");
                    int photoIndex = cursor.getColumnIndex("data");
                    int authorityIdIndex = cursor.getColumnIndex("authorityId");
                    while (cursor.moveToNext()) {
                        Long id = cursor.getLong(idIndex);
                        byte[] data = cursor.getBlob(photoIndex);
                        int authorityId = cursor.getInt(authorityIdIndex);

                        // decode data
                        byte[] enc_b = data;
                        // The blob is decrypted with the row's authorityId before it is decoded;
                        // the decrypted bytes are what gets cached.
                        byte[] notEnc_b = decoder.decryptBytesWithId(enc_b, authorityId);
                        FriendPhotoLoader2.storeDecoded(FriendPhotoLoader2.this, id, notEnc_b);
                        // Removing by Long value leaves in the list only the ids the query did not
                        // return.
                        this.pendingIds.remove(id);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Ids with no row are stored without a bitmap, so their views show the placeholder
            // instead of waiting.
            count = this.pendingIds.size();
            for (int i = 0; i < count; i -= -1) {
                FriendPhotoLoader2.storeDecoded(FriendPhotoLoader2.this, this.pendingIds.get(i), null);
            }
        }
    }

	    // Message types for FriendPhotoLoader
	    /* A request to load photos from the photo source. */
	    private static final int MESSAGE_REQUEST_LOADING = 1;
	    /* Replies with decoded photo from earlier request */
	    private static final int MESSAGE_SEND_PENDING = 2;
		// If actual request for image data has been sent as yet.
		public boolean pending;
		// If loading pause is requested.
		public boolean paused;

		// Cached thumbnail bitmaps, indexed by the ids.
		public final ConcurrentHashMap<Long, CacheEntry> cache =
				new ConcurrentHashMap<Long, CacheEntry>();

		// Photo ids and image views which should be populated with images
		public final ConcurrentHashMap<ImageView, Long> pendingViews =
	            new ConcurrentHashMap<ImageView, Long>();

		/**
		 * Bound to the Looper of the thread that runs the constructor; handleMessage and
		 * processPending run there.
		 */
		public final Handler handler = new Handler(this);

		/**
		 * Drawable resource shown for id 0, for missing photos and while a photo loads.
		 */
		public final int placeholderRes;

		public final Context context;

	    public PhotoDecodeThread fetchThread;
	    /**
	     * Typed empty array passed to toArray so that the result is a String array.
	     */
	    public static final String[] EMPTY_ARRAY = new String[0];

		public FriendPhotoLoader2(Context context, int placeholderResourceId)
		{
			this.placeholderRes = placeholderResourceId;
			this.context = context;
		}

		public static Handler getHandler(FriendPhotoLoader2 instance)
		{
			return instance.handler;
		}

		public static Context getContext(FriendPhotoLoader2 instance)
		{
			return instance.context;
		}

		public static String[] getEmptyArray()
		{
			return EMPTY_ARRAY;
		}

		public static void collectPending(FriendPhotoLoader2 instance,ArrayList<Long> ids, ArrayList<String> idStrings)
		{
			instance.collectPending(ids, idStrings);
		}

		public static void storeDecoded(FriendPhotoLoader2 instance,long id,  byte[] data)
		{
			instance.decodeAndCache(id, data);
		}

		public void showPhoto(ImageView imageView, long phonsblicId)
		{
			// Id 0 means no photo: the placeholder is set at once and any queued load for this
			// view is dropped.
			if(phonsblicId == 0)
			{
				imageView.setImageDrawable(context.getResources().getDrawable(this.placeholderRes));
				this.pendingViews.remove(imageView);
			}
			else
			{
				if(tryBindCached( imageView, phonsblicId))
				{
					this.pendingViews.remove(imageView);
				}
				else
				{
					// Replaces whatever id a reused view was waiting for, so only the latest id is
					// bound to it.
					this.pendingViews.put(imageView, Long.valueOf(phonsblicId));
					if(!this.paused)
					{
						requestProcessing();
					}
				}
			}
		}

		/**
		 * @return true if the view needs no further loading
		 */
		public final boolean tryBindCached( ImageView imageView,long id)
		{
			// A loaded entry without a bitmap gives the placeholder. With a live bitmap, the
			// view's tag must be the Long id. With no tag the method returns false and leaves the
			// view pending. With a tag for another id it returns true without drawing. Entries
			// that are missing, requested, loading or reclaimed show the placeholder and are
			// marked requested.
			CacheEntry entry = this.cache.get(Long.valueOf(id));
			if (entry == null)
			{
				entry = new CacheEntry();
				this.cache.put(Long.valueOf(id), entry);
	        }
			else if(CacheEntry.STATE_LOADED == entry.state)
			{
				if(entry.bitmap==null){
					imageView.setImageResource(this.placeholderRes);
					return true;
				}
				Bitmap bitmap = entry.bitmap.get();
				if(bitmap!=null){
                    if(imageView.getTag()==null)
                        return  false;
					if ( ((Long)imageView.getTag()).longValue() == id) {
						imageView.setImageBitmap( BitmapUtils.toRoundedCorners(bitmap,2000 ) );
					}
					return  true;
				}else{
					entry.bitmap = null;
				}
			}
			imageView.setImageResource(this.placeholderRes);
			entry.state = CacheEntry.STATE_REQUESTED;
			return false;
		}

		public void pause()
		{
			this.paused = true;
		}

		public void resume()
		{
			this.paused = false;
			if(!this.pendingViews.isEmpty())
			{
				requestProcessing();
			}
		}
		public void shutdown()
		{
			// Pauses first so that a batch still finishing on the worker discards its results,
			// then quits the worker and empties both maps.
			pause();
			if(this.fetchThread!=null)
			{
				this.fetchThread.quit();
				this.fetchThread = null;
			}
			this.pendingViews.clear();
			this.cache.clear();
		}

		public final void decodeAndCache(long phoneId, byte[] data)
		{
			// Results that arrive while paused are dropped, and the entry stays loading.
			if(this.paused)
			{
				return;
			}
			CacheEntry entry = new CacheEntry();
			entry.state = CacheEntry.STATE_LOADED;
			if(data!=null)
			{
				try {
					// Only running out of memory is caught here; the entry is then stored without
					// a bitmap.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
					if (bitmap != null) {
						entry.bitmap = new SoftReference<>(bitmap);
					}
				} catch (OutOfMemoryError e) {

                }
			}
			this.cache.put(phoneId, entry);
		}

		public final void requestProcessing()
		{
			// The pending flag keeps at most one loading request in the queue; handleMessage
			// clears it.
			if(!this.pending)
			{
				this.pending = true;
				this.handler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
			}
		}

		public final void processPending()
		{
			// Views whose entry is now loaded are bound and removed through the iterator. Any
			// views still waiting trigger another loading request.
			Iterator<ImageView> iterator = this.pendingViews.keySet().iterator();
			while(iterator.hasNext())
			{
				ImageView imageView = iterator.next();
				if(tryBindCached(imageView, this.pendingViews.get(imageView)))
				{
					iterator.remove();
				}
			}
			if(!this.pendingViews.isEmpty())
			{
				requestProcessing();
			}
		}

		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MESSAGE_REQUEST_LOADING:
					// The flag is cleared first, so new requests can be queued while this batch
					// runs.
					this.pending = false;
					if(!this.paused)
					{
						// The worker is created on the first request and reused until shutdown.
						if(this.fetchThread == null)
						{
							this.fetchThread = new PhotoDecodeThread(this.context.getContentResolver());
							this.fetchThread.start();
						}
						this.fetchThread.requestLoad();
					}
					return true;
			case MESSAGE_SEND_PENDING:
					if(!this.paused)
					{
						processPending();
					}
					return true;
			default:
					break;
			}
			return false;
		}

		/**
		 * 查找所有需要处理的联系人id
		 */
		public final void collectPending(ArrayList<Long> ids,ArrayList<String> idStrings){
			// Clears both lists, then takes ids whose entry is still requested and marks each one
			// loading. Duplicate ids, and ids already being loaded, are added at most once per
			// batch.
			ids.clear();
			idStrings.clear();
			for (Long id : this.pendingViews.values()) {
				CacheEntry e = this.cache.get(id);
				if (e != null && e.state == CacheEntry.STATE_REQUESTED) {
					e.state = CacheEntry.STATE_LOADING;
					ids.add(id);
					idStrings.add(id.toString());
				}
			}
		}

		/**
		 * Cached photo entry
		 */
		private static class CacheEntry
		{
			// The photo has been requested but not fetched yet
			private static final int STATE_REQUESTED = 0;
			// The photo has already been requested and a fetch is in progress
			private static final int STATE_LOADING = 1;
			private static final int STATE_LOADED = 2;
			/**
			 * In a loaded entry, null means no photo was found or it could not be decoded.
			 */
			public SoftReference<Bitmap> bitmap;
			public CacheEntry(){

			}
			public int state;
		}
}

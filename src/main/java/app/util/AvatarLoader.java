package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the phone contacts' photos (by the photo id of the contacts provider's data row) in image
 * views, loading them on one background thread; a view shows the placeholder until its photo is
 * loaded, and keeps it when the contact has none.
 */
public class AvatarLoader implements Handler.Callback {
	private static final int MSG_LOAD = 1;
	private static final int MSG_LOADED = 2;

	private final Context context;
	private final int placeholderRes;
	private final Handler handler = new Handler(this);
	/** Kept for a contact with no photo. */
	private static final SoftReference<Bitmap> NONE = new SoftReference<Bitmap>(null);
	/** photo id -> the photo, or NONE */
	private final ConcurrentHashMap<Long, SoftReference<Bitmap>> cache = new ConcurrentHashMap<Long, SoftReference<Bitmap>>();
	private final ConcurrentHashMap<ImageView, Long> pending = new ConcurrentHashMap<ImageView, Long>();
	private LoaderThread thread;
	private boolean paused;
	private boolean loadScheduled;

	public AvatarLoader(Context context, int placeholderRes) {
		this.context = context;
		this.placeholderRes = placeholderRes;
	}

	public void load(ImageView view, long photoId) {
		if (photoId == 0 || bindCached(view, photoId)) {
			if (photoId == 0) {
				view.setImageResource(placeholderRes);
			}
			pending.remove(view);
			return;
		}
		pending.put(view, photoId);
		if (!paused) {
			scheduleLoad();
		}
	}

	public void loadPhoto(ImageView view, long photoId) {
		load(view, photoId);
	}

	public void loadAvatar(ImageView view, long photoId) {
		load(view, photoId);
	}

	public void loadImage(ImageView view, long photoId) {
		load(view, photoId);
	}

	/** Holds loading until resume. */
	public void pause() {
		paused = true;
	}

	public void cancel() {
		pause();
	}

	public void resume() {
		paused = false;
		if (!pending.isEmpty()) {
			scheduleLoad();
		}
	}

	/** Ends the loading thread and forgets the pending views and the photos. */
	public void release() {
		pause();
		if (thread != null) {
			thread.quit();
			thread = null;
		}
		pending.clear();
		cache.clear();
	}

	public void stop() {
		release();
	}

	public void shutdown() {
		release();
	}

	public void destroy() {
		release();
	}

	/** Forgets the loaded photos, so that they are read again. */
	public void clearCache() {
		cache.clear();
	}

	private boolean bindCached(ImageView view, long photoId) {
		SoftReference<Bitmap> ref = cache.get(photoId);
		if (ref == null) {
			view.setImageResource(placeholderRes);
			return false;
		}
		if (ref == NONE) {
			view.setImageResource(placeholderRes);
			return true;
		}
		Bitmap bitmap = ref.get();
		if (bitmap == null) {
			// dropped under memory pressure: read it again
			cache.remove(photoId);
			view.setImageResource(placeholderRes);
			return false;
		}
		view.setImageBitmap(bitmap);
		return true;
	}

	private void scheduleLoad() {
		if (!loadScheduled) {
			loadScheduled = true;
			handler.sendEmptyMessage(MSG_LOAD);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_LOAD) {
			loadScheduled = false;
			if (!paused) {
				if (thread == null) {
					thread = new LoaderThread();
					thread.start();
				}
				thread.requestLoad(new ArrayList<Long>(pending.values()));
			}
			return true;
		}
		if (msg.what == MSG_LOADED) {
			if (paused) {
				return true;
			}
			Iterator<Map.Entry<ImageView, Long>> it = pending.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<ImageView, Long> e = it.next();
				if (bindCached(e.getKey(), e.getValue())) {
					it.remove();
				}
			}
			return true;
		}
		return false;
	}

	/** Reads the requested photos from the contacts provider. */
	private class LoaderThread extends HandlerThread implements Handler.Callback {
		private Handler threadHandler;

		LoaderThread() {
			super("AvatarLoader");
		}

		void requestLoad(ArrayList<Long> ids) {
			if (threadHandler == null) {
				threadHandler = new Handler(getLooper(), this);
			}
			threadHandler.obtainMessage(0, ids).sendToTarget();
		}

		@Override
		@SuppressWarnings("unchecked")
		public boolean handleMessage(Message msg) {
			for (Long id : (ArrayList<Long>) msg.obj) {
				if (!cache.containsKey(id)) {
					Bitmap bitmap = readPhoto(id);
					cache.put(id, bitmap == null ? NONE : new SoftReference<Bitmap>(bitmap));
				}
			}
			handler.sendEmptyMessage(MSG_LOADED);
			return true;
		}

		private Bitmap readPhoto(long photoId) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
						ContactsContract.Data._ID + " = ?", new String[] {String.valueOf(photoId)}, null);
				if (c != null && c.moveToFirst()) {
					byte[] data = c.getBlob(0);
					if (data != null) {
						return BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				}
			} catch (Exception e) {
				Logger.error("AvatarLoader", "photo " + photoId + ": " + e.getMessage());
			} catch (OutOfMemoryError e) {
				Logger.error("AvatarLoader", "photo " + photoId + " too large");
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return null;
		}
	}
}

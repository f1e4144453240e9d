package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.telvivex.db.ContactSync;

/**
 * Shows the photo of a hidden (private) contact, kept in the app's own contact store, by contact
 * id. The default image shows until the photo is read on a worker thread; a contact without a
 * photo keeps the default image. Photos are cached by id.
 */
public class HiddenPhotoLoader {
	private final Context context;
	private final int defaultResId;
	private final ConcurrentHashMap<Long, SoftReference<Bitmap>> cache = new ConcurrentHashMap<Long, SoftReference<Bitmap>>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HiddenPhotoLoader(Context context, int defaultResId) {
		this.context = context.getApplicationContext();
		this.defaultResId = defaultResId;
	}

	public void loadImageById(final ImageView view, final long contactId) {
		// The tag tells a recycled row's view which contact it shows now.
		view.setTag(contactId);
		SoftReference<Bitmap> ref = cache.get(contactId);
		Bitmap cached = ref == null ? null : ref.get();
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(defaultResId);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = ContactSync.getPhoto(contactId, context);
				if (data == null || data.length == 0) {
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				cache.put(contactId, new SoftReference<Bitmap>(bitmap));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (Long.valueOf(contactId).equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}

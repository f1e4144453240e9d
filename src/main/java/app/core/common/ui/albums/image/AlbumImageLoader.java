package app.core.common.ui.albums.image;

import android.content.Context;
import android.widget.ImageView;

import app.image.loader.ImageLoader;

/**
 * The album screens' cover loader: the shared ImageLoader, which decrypts "hidden", "password" and
 * "receive" images and reads "visible" ones as they are.
 */
public class AlbumImageLoader {
	private static AlbumImageLoader instance;
	private final Context context;

	private AlbumImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Must be called on the UI thread, as ImageLoader.getInstance. */
	public static synchronized AlbumImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumImageLoader(context);
		}
		return instance;
	}

	public void loadImage(ImageView view, String url, String type, int defaultResId) {
		ImageLoader.getInstance(context).display(view, url, type, defaultResId);
	}

	/** Drops the cached bitmaps and pending loads. */
	public void clear() {
		ImageLoader.getInstance(context).clearCache();
	}
}

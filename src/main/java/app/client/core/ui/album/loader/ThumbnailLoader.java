package app.client.core.ui.album.loader;

import android.content.Context;

import app.image.loader.ImageLoader;

/** The album screens' thumbnails come from the app's shared ImageLoader. */
public class ThumbnailLoader {

	/** The shared loader (made on the UI thread, as ImageLoader requires). */
	public static ImageLoader getInstance(Context context) {
		return ImageLoader.getInstance(context);
	}
}

package app.chat.sticker;

import android.content.Context;
import android.widget.ImageView;

import app.util.ImageLoader;

/**
 * The chat list's sticker images: ImageLoader's sticker display, under the name the chat adapter
 * uses.
 */
public class StickerImageLoader extends ImageLoader {

	public StickerImageLoader(Context context, int placeholderResId) {
		super(context, placeholderResId);
	}

	/** Shows the sticker of the unpacked sticker folder named fileName (or the file at that path). */
	public void load(ImageView imageView, String fileName) {
		display(imageView, fileName);
	}
}

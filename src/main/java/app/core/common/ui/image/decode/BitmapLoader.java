package app.core.common.ui.image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The fallback decoder for a photo: 16-bit colour, sampled down until it fits the given height and
 * width, and sampled down further while memory runs out.
 */
public class BitmapLoader {
	private static final int MAX_SAMPLE = 64;

	/** Null when the file can't be decoded. */
	public static Bitmap loadBitmap(int maxHeight, int maxWidth, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0 || maxHeight <= 0 || maxWidth <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outHeight / sample > maxHeight || opts.outWidth / sample > maxWidth) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		for (; sample <= MAX_SAMPLE; sample *= 2) {
			opts.inSampleSize = sample;
			try {
				return BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				// try again at half the size
			}
		}
		return null;
	}
}

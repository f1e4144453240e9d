package app.core.common.ui.image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo file at full colour, sampled down by powers of two until it fits the given
 * height and width (either way round).
 */
public class PhotoDecoder {

	/** Null when the file holds no image the platform can decode. */
	public static Bitmap decodeFile(int maxHeight, int maxWidth, String path) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int longSide = Math.max(maxHeight, maxWidth);
		int shortSide = Math.min(maxHeight, maxWidth);
		int imageLong = Math.max(opts.outWidth, opts.outHeight);
		int imageShort = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (imageLong / sample > longSide || imageShort / sample > shortSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}
}

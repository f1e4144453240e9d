package app.media.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.BitmapUtils;

/** Decodes downloaded pictures at a reduced size. */
public class BlockCipher {

	/**
	 * The picture at path sampled down towards width x height; with crop, also center-cropped to
	 * exactly that size. Null when the file can't be decoded.
	 */
	public static Bitmap decodeSampled(String path, int width, int height, boolean crop) {
		if (crop) {
			return BitmapUtils.decodeSampledBitmap(path, width, height);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}
}

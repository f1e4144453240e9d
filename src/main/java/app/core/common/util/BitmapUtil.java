package app.core.common.util;

import android.graphics.Bitmap;

import app.util.BitmapUtils2;

public class BitmapUtil {

	/** Frees the bitmap; a null or recycled one is left alone. */
	public static void recycle(Bitmap bitmap) {
		BitmapUtils2.recycleBitmap(bitmap);
	}

	/** The bitmap turned by degrees; the source is recycled when a new one is made. */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		return BitmapUtils2.rotateBitmap(bitmap, degrees);
	}
}

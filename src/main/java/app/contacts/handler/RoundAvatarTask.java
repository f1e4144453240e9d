/*
 * Runnable that rounds the corners of a bitmap through BitmapUtils and shows the result in the
 * private contact detail photo view.
 */
package app.contacts.handler;

import android.graphics.Bitmap;

import app.util.BitmapUtils;
import app.util.Logger;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

/**
 * Task for rounding avatar image.
 */
public class RoundAvatarTask implements Runnable {
    public final PrivateContactDetailActivity activity;
    public final Bitmap bitmap;

    public RoundAvatarTask(PrivateContactDetailActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Bitmap roundBitmap = null;
        // Any Throwable, including OutOfMemoryError on large bitmaps, is caught and logged,
        // leaving roundBitmap null.
        try {
            if (bitmap != null) {
                roundBitmap = BitmapUtils.toRoundCorner(bitmap, 2000);
            }
        } catch (Throwable oom) {
            Logger.error(PrivateContactDetailActivity.class.getSimpleName(), "BitmapUtil.toRoundCorner OOM");
        }
        // A null input bitmap or a failed rounding leaves the photo view showing whatever it had.
        if (roundBitmap != null) {
            PrivateContactDetailActivity.getPhotoView(activity).setImageBitmap(roundBitmap);
        }
    }
}

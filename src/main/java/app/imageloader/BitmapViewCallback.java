/*
 * Turns a decoded bitmap for a key into a drawable on one ImageView. The bitmap may first go
 * through BitmapUtils2.toRoundedBitmap with the loader's sampleSize. The drawable is cached as a
 * soft reference and then set as the image or the background, depending on the loader's display
 * mode.
 */
package app.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

import app.imageloader.ImageLoader.LoadCallback;
import app.util.BitmapUtils2;
import app.util.DateTextUtil;

public class BitmapViewCallback implements LoadCallback {

    public final ImageLoader loader;
    public final ImageView view;
    
    public BitmapViewCallback(ImageLoader loader, ImageView view) {
        this.loader = loader;
        this.view = view;
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onBitmapLoaded(long key, Bitmap bitmap, boolean animate) {
        // Ignore results for views that have been rebound to another key
        if (bitmap != null &&
            !DateTextUtil.isEmpty(view.getTag().toString()) &&
            key == Long.parseLong(view.getTag().toString())) {
            if (ImageLoader.isDownSample(loader)) {
                bitmap = BitmapUtils2.toRoundedBitmap(
                                  bitmap, ImageLoader.getSampleSize(loader));
            }
            BitmapDrawable drawable = new BitmapDrawable(
                                           view.getResources(), bitmap);
            // Cached under the same key that showResource looks up, so the next bind of this key
            // skips the decode until the garbage collector clears the soft reference.
            ImageLoader.getCache(loader).put(key,
                new SoftReference<Drawable>(drawable));
            // Mode 1 sets the image drawable; any other value, including the default 0, sets the
            // background.
            if (ImageLoader.getDisplayMode(loader) != 1) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setImageDrawable(drawable);
            }
            // The fade is skipped if the view already has an animation attached.
            if (view.getAnimation() == null && animate) {
                view.startAnimation(AnimationUtils.loadAnimation(
                        view.getContext(), android.R.anim.fade_in));
            }
        }
    }
}

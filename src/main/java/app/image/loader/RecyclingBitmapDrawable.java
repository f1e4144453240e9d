package app.image.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * BitmapDrawable that keeps track of whether it is being displayed or cached.
 * When the drawable is no longer being displayed or cached,
 * {@link Bitmap#recycle() recycle()} will be called on this drawable's bitmap.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
  public int cacheCount = 0;
  public int displayCount = 0;

  /**
   * Recycling waits until the drawable has been shown at least once, so a freshly built one is
   * never recycled.
   */
  public boolean wasDisplayed;

  public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
    super(res, bitmap);
  }

  /**
   * Notify the drawable that the displayed state has changed. Internally a
   * count is kept so that the drawable knows when it is no longer being
   * displayed.
   *
   * @param isDisplayed - Whether the drawable is being displayed or not
   */
  public void setInUse(boolean isDisplayed) {
    synchronized(this) {
      if (isDisplayed) {
        displayCount++;
        wasDisplayed = true;
      } else {
        displayCount--;
      }
    }
    // Check to see if recycle() can be called
    recycleIfUnused();
  }

    public final synchronized boolean hasBitmap() {
        Bitmap b = getBitmap();
        // A null or recycled bitmap counts as absent, so recycle is not repeated.
        return b != null && !b.isRecycled();
    }

    public final synchronized void recycleIfUnused() {
        // Counts that fall below zero from unbalanced calls still count as unused.
        if(cacheCount <= 0 && displayCount <= 0 && wasDisplayed && hasBitmap()) {
            Log.d("RecyclingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
            getBitmap().recycle();
        }
    }
}

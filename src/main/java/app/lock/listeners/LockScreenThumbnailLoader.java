/*
 * Runs off the main thread to build a background bitmap for each child of the activity's
 * selected-image layout and hand it to the activity's handler. Each child's bgImage view carries a
 * LockScreenData tag that picks the source. Types 2 and 4 read a file path, and every other type
 * maps its path to a built-in lockout drawable. A decoded bitmap is stored as the activity's
 * background drawable, then sent with what = 1, the child index in arg1 and the drawable in obj.
 */
package app.lock.listeners;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import app.applock.AppLockDataManager;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.ui.albums.bitmapfun.RecyclingImageView;
import ws.cysano.im.ui.others.LockScreenSetActivity;
import ws.cysano.sentry.R;

// Anonymous thread for LockScreenSetActivity that loads background
// thumbnails for the selected image views and posts them to the handler.
public class LockScreenThumbnailLoader extends Thread {

    public final LockScreenSetActivity activity;

    public LockScreenThumbnailLoader(LockScreenSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 0; i < LockScreenSetActivity.getSelectedImageLayout(activity).getChildCount(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) LockScreenSetActivity.getSelectedImageLayout(activity).getChildAt(i);
            // A null child ends the whole loop, not just this index, so the children after it get
            // no thumbnail.
            if (relativeLayout == null)
                break;
            final ImageView imageView = (RecyclingImageView) relativeLayout.findViewById(R.id.bgImage);

            // Each bgImage view must already carry its LockScreenData tag, and this same object is
            // updated in place with the chosen resId.
            final LockScreenData data = (LockScreenData)imageView.getTag();
            Bitmap bm = null;
            if (data.imageType != 2 && data.imageType != 4) {
                Resources res = activity.getResources();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // This is a bounds-only pass: decodeStream fills outWidth and outHeight without
                // building a bitmap, so the size is known before the real load.
                opt.inJustDecodeBounds = true;

                InputStream is = null;
                try {
                    // Paths are compared case-insensitively, and any path that matches none of the
                    // six names falls back to lockout_6.
                    if (data.imagePath.equalsIgnoreCase("R.drawable.lockout_1")) {
                        is = res.openRawResource(R.drawable.lockout_1);
                        data.resId = R.drawable.lockout_1;
                    } else if (data.imagePath.equalsIgnoreCase("R.drawable.lockout_2")) {
                        is = res.openRawResource(R.drawable.lockout_2);
                        data.resId = R.drawable.lockout_2;
                    } else if (data.imagePath.equalsIgnoreCase("R.drawable.lockout_3")) {
                        is = res.openRawResource(R.drawable.lockout_3);
                        data.resId = R.drawable.lockout_3;
                    } else if (data.imagePath.equalsIgnoreCase("R.drawable.lockout_4")) {
                        is = res.openRawResource(R.drawable.lockout_4);
                        data.resId = R.drawable.lockout_4;
                    } else if (data.imagePath.equalsIgnoreCase("R.drawable.lockout_5")) {
                        is = res.openRawResource(R.drawable.lockout_5);
                        data.resId = R.drawable.lockout_5;
                    } else if (data.imagePath.equalsIgnoreCase("R.drawable.lockout_6")) {
                        is = res.openRawResource(R.drawable.lockout_6);
                        data.resId = R.drawable.lockout_6;
                    } else {
                        is = res.openRawResource(R.drawable.lockout_6);
                        data.resId = R.drawable.lockout_6;
                    }

                    BitmapFactory.decodeStream(is, null, opt);
                    int sampleSize = BitmapUtils.computeSimpleSampleSize(opt.outWidth, opt.outHeight, imageView.getWidth(), imageView.getHeight());
                    // Any result of 0 or less becomes 1, meaning no down-sampling, so a 0 from the
                    // helper loads the drawable at full size.
                    if (sampleSize <= 0)
                        sampleSize = 1;
                    // The real bitmap is loaded from the resource id; the stream opened above
                    // served only for measuring.
                    bm = AppLockDataManager.loadBitmap(activity, data.resId, sampleSize);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Types 2 and 4 load straight from the file path, scaled against the view's
                // current width and height.
                bm = BitmapUtils2.loadScaledBitmap(data.imagePath, imageView.getWidth(), imageView.getHeight());
            }

            if (bm != null) {
                BitmapDrawable bd = new BitmapDrawable(bm);
                LockScreenSetActivity.setBackgroundDrawable(activity, bd);
                Message m = LockScreenSetActivity.getHandler(activity).obtainMessage();
                m.what = 1;
                m.arg1 = i;
                m.obj = LockScreenSetActivity.getBackgroundDrawable(activity);
                LockScreenSetActivity.getHandler(activity).sendMessage(m);
            }
        }
    }
}

/*
 * Supplies ViewPager pages either from drawable resource ids, when sourceMode is 1, or from image
 * files on disk otherwise. getCount sizes the pager, and for files it counts paths up to the first
 * empty entry through indexOfFirstValid. instantiateItem builds an image view per page and decodes
 * the file downsampled by size into RGB_565. It falls back to the nophoto drawable when decoding
 * fails, then attaches a click listener carrying the position. The page key is the view itself,
 * which destroyItem removes and isViewFromObject compares by identity.
 */
package ws.cysano.im.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import app.common.base.ui.adapter.OnPagerItemClickListener;
import app.image.loader.RecyclingBitmapDrawable;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.albums.bitmapfun.RecyclingImageView;
import ws.cysano.sentry.R;

public class LockoutPagerAdapter extends PagerAdapter {
    public Context context;
    public int[] imageResIds;
    public String[] imagePaths;
    public int itemHeight;
    public int itemWidth;
    public int sourceMode;
    public AdapterView.OnItemClickListener onItemClickListener;

    public static AdapterView.OnItemClickListener getOnItemClickListener(LockoutPagerAdapter adapter) {
        return adapter.onItemClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // In resource mode every id is a page, so imageResIds must be set.
        if (sourceMode == 1) {
            return imageResIds.length;
        }
        if (imagePaths != null && imagePaths.length > 0) {
            // Counting stops at the first empty path, so {"a.jpg", "", "b.jpg"} gives 2 pages.
            return indexOfFirstValid(imagePaths);
        }
        // Null or empty paths still give one page, whose load throws inside instantiateItem and
        // lands in the catch that shows nophoto.
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RecyclingImageView iv = new RecyclingImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));

        FileInputStream fs = null;
        try {
            if (sourceMode == 1) {
                iv.setBackgroundResource(imageResIds[position]);
            } else {
                String path = imagePaths[position];

                File f = new File(path);
                fs = new FileInputStream(f);
                // available() on a freshly opened file stream serves as the file size estimate.
                long length = fs.available();
                // Downsample larger files more aggressively
                int sampleSize = (int) (length / (256000)) * 2;
                // For 600000 bytes, 600000/256000 is 2, times 2 gives 4; a 100000-byte file gives
                // 0, raised here to 1.
                if (sampleSize < 1) {
                    sampleSize = 1;
                }

                if (sampleSize > 4) {
                    sampleSize = 4;
                }

                // Past 10 MB the step is one per megabyte, so 15 MB gives 15; past 20 MB it
                // doubles, so 25 MB gives 50, capped at 30.
                if (length > 10 * 1024 * 1024) {
                    sampleSize = (int) (length / (1024 * 1024));
                    if (sampleSize > 30) {
                        sampleSize = 30;
                    }
                }

                if (length > 20 * 1024 * 1024) {
                    sampleSize = (int) (length / (1024 * 1024)) * 2;
                    if (sampleSize > 30) {
                        sampleSize = 30;
                    }
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel and drops alpha.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inSampleSize = sampleSize;

                Bitmap bitmap = BitmapFactory.decodeStream(fs, null, opts);
                // decodeStream returns null for data it cannot decode, so the placeholder is used
                // instead.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nophoto);
                }

                if (bitmap != null) {
                    Logger.info("LockoutImageAdapter", "image path" + imagePaths[position]);
                    iv.setImageDrawable(new RecyclingBitmapDrawable(null, bitmap));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A resource-mode failure leaves the view without an image; only file pages get the
            // placeholder.
            if (sourceMode != 1) {
                try {
                    iv.setImageResource(R.drawable.nophoto);
                } catch (Throwable ignored) {
                }
            }
        } finally {
            // The stream is closed on success and on any failure.
            if (fs != null) {
                try {
                    fs.close();
                } catch (Throwable ignored) {
                }
            }
        }

        iv.setOnClickListener(new OnPagerItemClickListener(this, position));
        container.addView(iv);

        return iv;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns the index of the first empty path, or the array length when none is empty.
     */
    public final int indexOfFirstValid(String[] paths) {
        for (int i = 0; i < paths.length; i++) {
            if (DateTextUtil.isEmpty(paths[i])) {
                return i;
            }
        }
        return paths.length;
    }
}

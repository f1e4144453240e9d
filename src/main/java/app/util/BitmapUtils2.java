/*
 * Decodes, resizes, rotates, rounds and saves Android bitmaps, mostly as static helpers.
 * Background loading runs from setBackgroundFromFile through createBackgroundDrawable into
 * loadBackgroundBitmap, which reads a PNG named after bgName from the background directory if it
 * exists, or otherwise a raw resource. decodeSampledFile and decodeThumbnail decode a file twice:
 * the first pass reads only its bounds to pick a sample size, and the second pass decodes the
 * pixels. Both then apply the EXIF rotation through rotateBitmap. rotateBitmap and scaleBitmap
 * recycle their source whenever they make a new bitmap, so callers must switch to the returned
 * object.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.model.net.AppPaths;
import ws.cysano.sentry.R;

public class BitmapUtils2 {
    /**
     * Returns a fixed path prefix; callers append bgName plus ".png" straight onto it, so it must
     * end with a separator.
     */
    public static final String getBitmapDir(Context context) {
        return AppPaths.BACKGROUND_IMAGE_DIR;
    }

    /**
     * The drawable may wrap a null bitmap when loadBackgroundBitmap cannot decode either the file
     * or the resource.
     */
    public static final Drawable createBackgroundDrawable(Context context, String bgName, int resId, int width, int height) {
        Bitmap bmp = loadBackgroundBitmap(context, bgName, resId, width, height);
        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * Always writes JPEG at quality 100, whatever extension path has. Returns false for a null
     * bitmap or any exception, and true once the stream has closed.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }

        File file = new File(path);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws; a
                // failed close is caught below and yields false.
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Scales toward the given width while keeping the aspect ratio. Every failure yields null,
     * because finalBitmap is only set after a full decode and rotate.
     */
    public static Bitmap decodeSampledFile(String path, int width) {
        File file;
        FileInputStream fis = null;
        Bitmap tempBitmap = null;
        Bitmap finalBitmap = null;
        BitmapFactory.Options opt;
        int rotate;

        try {
            file = new File(path);
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // The EXIF rotation is read before decoding; a failure here returns null before any
            // stream is opened.
            rotate = BitmapUtils.getExifRotation(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, opt);
            // Height keeps the aspect ratio: a 4000x3000 image with width 1000 gives
            // 3000*1000/4000 = 750. If the bounds could not be read, outWidth is 0, and the
            // division throws into the Throwable handler.
            int height = opt.outHeight * width / opt.outWidth;

            // Calculate inSampleSize
            opt.inSampleSize = BitmapUtils.getSampleSize(opt.outWidth, opt.outHeight, width, height);

            // Decode bitmap with inSampleSize set
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            // RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // The bounds pass has consumed the stream, so a fresh one is opened for the real
            // decode.
            fis.close();
            fis = new FileInputStream(file);
            tempBitmap = BitmapFactory.decodeStream(fis, null, opt);

            // For a non-zero angle, rotateBitmap recycles tempBitmap and returns a new bitmap.
            finalBitmap = rotateBitmap(tempBitmap, rotate);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable tr) {
            Logger.logThrowable(tr);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        return finalBitmap;
    }

    /**
     * Prefers the laid-out size, then the measured size. Only when both are zero does it fall back
     * to an unsampled drawable built from the file path.
     */
    public static final void setBackgroundFromFile(View view, String bgName, int resId) {
        int width = view.getWidth();
        int height = view.getHeight();

        if (width > 0 && height > 0) {
            view.setBackgroundDrawable(createBackgroundDrawable(view.getContext(), bgName, resId, width, height));
        } else {
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();

            if (width > 0 && height > 0) {
                view.setBackgroundDrawable(createBackgroundDrawable(view.getContext(), bgName, resId, width, height));
            } else {
                // This path gets no sample size and no resource fallback; if the file is absent,
                // the drawable has no bitmap.
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), getBitmapDir(view.getContext()) + bgName + ".png"));
            }
        }
    }

    /**
     * Returns null only if both sources fail. A width or height of 0 or less skips sampling and
     * decodes at full size.
     */
    public static final Bitmap loadBackgroundBitmap(Context context, String bgName, int resId, int width, int height) {
        InputStream is = null;
        Bitmap bgBitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // An existing PNG in the background directory overrides the bundled resource.
        boolean exist = new File(BitmapUtils2.getBitmapDir(context) + bgName + ".png").exists();

        if (exist) {
            File file = null;

            try {
                file = new File(BitmapUtils2.getBitmapDir(context) + bgName + ".png");
                BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                int sampleSize = 1;

                if (width > 0 && height > 0) {
                    sampleSize = BitmapUtils.computeSimpleSampleSize(opt.outWidth, opt.outHeight, width, height);
                }

                opt.inJustDecodeBounds = false;
                // The value is clamped to at least 1, so a zero or negative result from the helper
                // still decodes at full size.
                opt.inSampleSize = sampleSize > 0 ? sampleSize : 1;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                bgBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            } catch (Exception e) {
                // The fallback decodes resId at full size with default options, without the
                // RGB_565 and sampling settings.
                bgBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        } else {
            try {
                // These two literal names map to fixed drawables, compared without case; any other
                // name falls through to resId.
                if (bgName.equalsIgnoreCase("R.drawable.chat_background_07")) {
                    is = context.getResources().openRawResource(R.drawable.chat_background_07);
                } else if (bgName.equalsIgnoreCase("R.drawable.chat_background_07_land")) {
                    is = context.getResources().openRawResource(R.drawable.chat_background_07_land);
                } else {
                    is = context.getResources().openRawResource(resId);
                }

                // The mark with an unlimited read limit lets reset() rewind after the bounds pass,
                // so the same stream serves both decodes.
                is.mark(Integer.MAX_VALUE);
                BitmapFactory.decodeStream(is, null, opt);
                int sampleSize = 1;

                if (width > 0 && height > 0) {
                    sampleSize = BitmapUtils.computeSimpleSampleSize(opt.outWidth, opt.outHeight, width, height);
                }

                opt.inJustDecodeBounds = false;
                opt.inSampleSize = sampleSize > 0 ? sampleSize : 1;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                is.reset();
                // Any error in this branch is swallowed and leaves bgBitmap null; the finally
                // block still closes the stream.
                bgBitmap = BitmapFactory.decodeStream(is, null, opt);
            } catch (Throwable tr) {
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return bgBitmap;
    }

    /**
     * Always returns true; a null or already recycled bitmap is simply skipped.
     */
    public static boolean recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {

            bm.recycle();
        }
        return true;
    }

    /**
     * Decodes in a single pass with no sampling, so the bitmap has the resource's full pixel size.
     * The stream is closed even if decoding throws.
     */
    public static Bitmap decodeRawResource(Context context, int _resId) {
        InputStream _inputStream;
        BitmapFactory.Options _options = new BitmapFactory.Options();
        _options.inPreferredConfig = Bitmap.Config.RGB_565;

        _options.inPurgeable = true;

        _options.inInputShareable = true;

        _inputStream = context.getResources().openRawResource(_resId);
        try {
            return BitmapFactory.decodeStream(_inputStream, null, _options);
        } finally {
            try {
                _inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * JPEG at quality 100 drops any alpha channel; a null bitmap throws NullPointerException.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Draws a rounded rectangle as a mask, then draws the photo with SRC_IN, so the photo shows
     * only where the mask is opaque and the corners stay transparent.
     */
    public static Bitmap toRoundedBitmap(Bitmap photo, int roundPx) {

        // ARGB_8888 is needed here because the transparent corners require an alpha channel.
        Bitmap output = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only this colour's full alpha matters: under SRC_IN the photo's own pixels replace the
        // grey wherever the mask was drawn.
        final int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent first, so everything outside the rounded
        // rectangle stays empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(photo, rect, rect, paint);

        return output;

    }

    /**
     * Rotates by degrees. 0 returns the source itself. Otherwise the source is recycled when a
     * new bitmap is made, so callers must not use it afterwards. The source must be non-null.
     */
    public static Bitmap rotateBitmap(Bitmap srcBitmap, float degrees) {
        if (degrees == 0)
            return srcBitmap;
        Bitmap postRotateBitmap;
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees); // 旋转degrees角度

        postRotateBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, matrix, true);

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            // createBitmap can hand back the source object itself; recycling is skipped then, so
            // the returned bitmap stays usable.
            if (!postRotateBitmap.equals(srcBitmap)) {
                srcBitmap.recycle();
                Logger.error("postRotateBitamp", "=============recycle bitmap3333======= degree = " + degrees);
            }
        }
        return postRotateBitmap;

    }

    /**
     * scale_x and scale_y are target sizes in pixels, not factors. For example, 200x100 with
     * scale_x 100 and scale_y 100 gives factors 0.5 and 1.0 and a 100x100 result.
     */
    public static Bitmap scaleBitmap(Bitmap srcBitmap, double scale_x, double scale_y) {

        Bitmap postScaleBitmap;
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float) scale_x / w, (float) scale_y / h);

        postScaleBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, matrix, true);

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            // As in rotateBitmap, the source is recycled only when a distinct bitmap came back.
            if (!postScaleBitmap.equals(srcBitmap)) {
                srcBitmap.recycle();
                Logger.error("zoomBitmap", "=============recycle bitmap3333=======");
            }
        }
        return postScaleBitmap;
    }

    /**
     * Image dimensions are never read, and width and height play no part; the sample size depends
     * only on the file length. Returns null if the file is missing or cannot be decoded.
     */
    public static final Bitmap loadScaledBitmap(String path, int width, int height) {
        Bitmap bitmap = null;
        File file = new File(path);

        if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            try {
                // Sample size grows by two for every 300 KB of file size, clamped to 1..15
                long allSize = file.length();
                // For example, a 700 KB file gives 716800 / 307200 = 2, times 2 = 4. Anything
                // under 300 KB gives 0, which is raised to 1 below.
                int size = (int) (allSize / (300 * 1024)) * 2;

                if (size < 1) {
                    size = 1;
                }

                if (size > 15) {
                    size = 15;
                }

                opt.inJustDecodeBounds = false;
                opt.inSampleSize = size;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            } catch (Exception e) {

            }
        }
        return bitmap;
    }

    /**
     * preferInSampleSize is used as a target edge length in pixels, not as a sample size.
     */
    public static Bitmap decodeThumbnail(String path, int preferInSampleSize) {
        File file;
        FileInputStream fis = null;
        Bitmap tempBitmap = null;
        Bitmap finalBitmap = null;
        BitmapFactory.Options opt;
        int rotate;

        try {
            file = new File(path);
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            rotate = BitmapUtils.getExifRotation(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, opt);

            // Calculate inSampleSize
            opt.inSampleSize = BitmapUtils.getSampleSize(opt.outWidth, opt.outHeight, preferInSampleSize, preferInSampleSize);

            // Decode bitmap with inSampleSize set
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            fis.close();
            fis = new FileInputStream(file);
            tempBitmap = BitmapFactory.decodeStream(fis, null, opt);

            // Only the width is compared. A wider image is centre-cropped and scaled to a square
            // of preferInSampleSize pixels, while a narrower one keeps its shape.
            if (tempBitmap.getWidth() > preferInSampleSize) {
                tempBitmap = ThumbnailUtils.extractThumbnail(tempBitmap, preferInSampleSize, preferInSampleSize);
            }

            finalBitmap = rotateBitmap(tempBitmap, rotate);
        } catch (FileNotFoundException e) {
            // Here finalBitmap stays null, so the compress call below throws, is caught, and null
            // is returned.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Throwable tr) {
            Logger.logThrowable(tr);
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The quality-50 JPEG round trip returns a new, lossily compressed bitmap with the
            // same dimensions; if it fails, the rotated bitmap is returned unchanged.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            byte[] buffer = out.toByteArray();
            finalBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return finalBitmap;
    }
}

/*
 * Decodes image files into memory-bounded bitmaps and reshapes them for display. The sample-size
 * helpers turn source and target dimensions into a BitmapFactory inSampleSize. The decode methods
 * first read only the bounds, then pick a sample size, then decode for real. createScaledBitmap
 * draws a decoded bitmap from a source rect (getCenterCropRect) into a destination rect
 * (getFitRect) and recycles its input once drawing succeeds. Other helpers encode to JPEG or
 * Base64, read the EXIF rotation, and mask bitmaps into rounded shapes.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Base64;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Tag used by the error logs in decodeSampledBitmap.
     */
    private static final String TAG = "CreateSuitableBitmap";

    /**
     * reqWidth acts as a minimum side length and reqHeight as a pixel budget, matching how
     * computePowerOfTwoSampleSize passes its arguments; a value of -1 turns either one off.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        double w = options.outWidth;
        double h = options.outHeight;


        // lower is the smallest factor that keeps width*height/(factor*factor) within the
        // reqHeight pixel budget. For example, 4000x3000 against 2,073,600 pixels gives sqrt(5.79)
        // = 2.41, ceiling 3.
        int lower = (reqHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / reqHeight));

        // Given a side length, upperBound is the largest factor that still keeps the shorter side
        // at least reqWidth long.
        int upperBound;
        if (reqWidth == -1) {
            upperBound = reqWidth;
        } else {
            upperBound = (int) Math.min(Math.floor(w / reqWidth), Math.floor(h / reqWidth));
        }

        // The result is in effect the larger of the two bounds. With reqWidth == -1 the upper
        // bound is -1, so lower is returned here.
        if (upperBound < lower) {
            return lower;
        }

        if ((reqHeight == -1) && (reqWidth == -1)) {
            return 1;
        } else if (reqWidth == -1) {
            return lower;
        } else {
            return upperBound;
        }
    }

    /**
     * Rounds the raw factor up to a power of two while it is at most 8, and up to a multiple of 8
     * above that: 3 gives 4, 8 stays 8, 9 gives 16, 17 gives 24.
     */
    public static int computePowerOfTwoSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Tolerance 0.75 is stricter than the 0.80 that decodeSampledBitmap uses, so borderline sizes
     * here get one more step of downsampling.
     */
    public static int getSampleSize(int width, int height, int deviceWidth, int deviceHeight) {
        return computeSampleSizeWithTolerance(width, height, deviceWidth, deviceHeight, 0.75f);
    }

    /**
     * With aspectMode 0, returns the largest centered region of the image that has the target's
     * aspect ratio; any other mode returns the whole image. For example, 4000x3000 for a 1000x1000
     * target is wider, so the cropped width is 3000 at offset 500, giving (500, 0, 3500, 3000).
     */
    public static Rect getCenterCropRect(int width, int height, int deviceWidth, int deviceHeight, int aspectMode) {
        Rect rect;

        if (aspectMode == 0) {
            float ratioWidth = width;
            float ratioHeight = height;
            float widthHeightRatio = (float) deviceWidth / deviceHeight;
            if (ratioWidth / ratioHeight > widthHeightRatio) {
                int croppedImageWidth = (int) (ratioHeight * widthHeightRatio);
                int crop = (width - croppedImageWidth) / 2;
                rect = new Rect(crop, 0, croppedImageWidth + crop, height);
            } else {
                int croppedImageHeight = (int) (ratioWidth / widthHeightRatio);
                int crop = (height - croppedImageHeight) / 2;
                rect = new Rect(0, crop, width, croppedImageHeight + crop);
            }
        } else {
            rect = new Rect(0, 0, width, height);
        }
        return rect;
    }

    /**
     * Encodes as JPEG at quality 70. A null bitmap gives null, and the bitmap itself is not
     * recycled.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        byte[] jpegBytes = null;
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        jpegBytes = baos.toByteArray();
        return jpegBytes;

    }

    /**
     * Decodes the file at roughly screen resolution, JPEG-encodes it at quality 70 and returns
     * Base64 text without line breaks (NO_WRAP). Returns null when decoding or compression fails.
     */
    public static String bitmapFileToBase64(Activity activity, String fileLocatePath) {
        byte[] bytes = null;

        Bitmap bitmap = decodeScreenSizedBitmap(activity, fileLocatePath);
        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                bytes = baos.toByteArray();
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
        }
       BitmapUtils2.recycleBitmap(bitmap);
        String encodedImage = null;
        if (bytes != null ) {
            encodedImage = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        return encodedImage;
    }



    /**
     * Computes a sample size from the side whose ratio to the output size is smaller,
     * adding one more step when the next sampled size still exceeds the tolerance.
     */
    public static int computeSampleSizeWithTolerance(int w, int h, int outWidth, int outHeight, float widthTolerance)
    {

        int outSize = 0;
        int inSize = 0;
        int dummy = 0;
        int ratio = 1;

        // Uses the side whose input-to-output ratio is smaller, so that after sampling this side
        // still covers its target, and the other side covers with room to spare.
        if ((float) h / outHeight <= (float) w / outWidth)
        {
            outSize = outHeight;
            inSize = h;
            dummy = outHeight;
        } else
        {
            outSize = outWidth;
            inSize = w;
            dummy = outWidth;
        }

        // Integer division floors the ratio, so sampling by it keeps the chosen side at least
        // outSize. For example, inSize 4000 and outSize 1000 give ratio 4; the next step would
        // give 4000/5 = 800, and 800/1000 = 0.8 is above 0.75, so the ratio becomes 5, while at
        // tolerance 0.80 it stays 4.
        ratio = inSize / outSize;
        // An image no larger than the target is never sampled. Otherwise one extra step is taken
        // only while the next step's size, divided by outSize, stays above the tolerance.
        if (ratio <= 1)
        {
            ratio = 1;
        } else if (!((float) (inSize / (ratio + 1)) / dummy <= widthTolerance))
        {
            ratio += 1;
        }
        return ratio;
    }


    /**
     * Rounds each side's ratio to the nearest integer and takes the larger, never going below 1; a
     * non-positive output size gives 1. For example, 3000x2000 into 1000x1000 gives 3 and 2, so 3,
     * while 1400 into 1000 rounds to 1.
     */
    public static int computeSimpleSampleSize(int w, int h, int outWidth, int outHeight)
    {
        int ratio = 1;

        if (outWidth > 0 && outHeight > 0)
        {
            float wRatio = (float) w / outWidth;
            float hRatio = (float) h / outHeight;
            ratio = Math.max(Math.round(wRatio), Math.round(hRatio));
            if (ratio < 1)
            {
                ratio = 1;
            }
        }

        return ratio;
    }


    /**
     * Decodes a bitmap from a file, sampled down and center-cropped to the requested width and height.
     *
     * @param fileName  The path of the file containing the compressed bitmap data.
     * @param reqWidth  The requested width of the resulting bitmap.
     * @param reqHeight The requested height of the resulting bitmap.
     * @return The resulting bitmap, or null on failure.
     */
    public static Bitmap decodeSampledBitmap(String fileName, int reqWidth, int reqHeight) {
        FileInputStream fis = null;
        try {

            File file = new File(fileName);

            // First read only the bounds of the image
            int sampleSize = 1;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, opts);
            // The bounds pass consumes the stream, so it is closed here and a fresh stream is
            // opened for the real decode.
            fis.close();

            opts.inJustDecodeBounds = false;
            // Only sample down when both sides exceed the requested size
            if ((opts.outWidth > reqWidth) && (opts.outHeight > reqHeight)) {
                // With tolerance 0.80: 4000x3000 into 1000x750 gives ratio 4; a fifth step would
                // give 600/750 = 0.8, which is not above 0.80, so 4 is kept.
                sampleSize = computeSampleSizeWithTolerance(opts.outWidth, opts.outHeight, reqWidth, reqHeight, 0.80f);

            }
            opts.inSampleSize = sampleSize;
            opts.inPurgeable = true;
            // RGB_565 takes two bytes per pixel and has no alpha channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            fis = new FileInputStream(file);
            // srcBitmap is null when the data cannot be decoded; createScaledBitmap then returns
            // null, and so does this method.
            Bitmap srcBitmap = BitmapFactory.decodeStream(fis, null, opts);

            Bitmap smallBitmap = null;

            try {
                // Scale type 0 center-crops to the requested aspect ratio and fills exactly
                // reqWidth x reqHeight; on success createScaledBitmap recycles srcBitmap.
                smallBitmap = createScaledBitmap(srcBitmap, reqWidth, reqHeight, 0);
                if (smallBitmap == null && srcBitmap != null) {
                    // createScaledBitmap logs and swallows its failure, leaving srcBitmap intact
                    throw new OutOfMemoryError();
                }
            } catch (OutOfMemoryError e) {
                Logger.error(TAG, "OOM on createScaledBitmap!");
                // Fall back to a center crop of the decoded bitmap

                int x = 0;
                int y = 0;
                int dim_x = srcBitmap.getWidth();
                int dim_y = srcBitmap.getHeight();
                Bitmap croppedBitmap;
                // Crops without scaling, keeping the requested aspect ratio. For example,
                // 2000x1000 for 500x500 is wider, so it takes a width of 1000*500/500 = 1000
                // starting at x = 500.
                if (dim_x / (float)dim_y > reqWidth / (float)reqHeight) {
                    int desiredWidth = (int)((float) reqWidth * dim_y / reqHeight);
                    x = (dim_x - desiredWidth)/2;
                    croppedBitmap = Bitmap.createBitmap(srcBitmap, x, y, desiredWidth, dim_y);
                } else {
                    int desiredHeight = (int)((float) reqHeight * dim_x / reqWidth);
                    y = (dim_y - desiredHeight)/2;
                    croppedBitmap = Bitmap.createBitmap(srcBitmap, x, y, dim_x, desiredHeight);
                }

                // createBitmap can return the source instance itself when the region covers the
                // whole bitmap, and recycling it then would destroy the result.
                if (croppedBitmap != srcBitmap) {
                    srcBitmap.recycle();
                }
                return croppedBitmap;
            }

            return smallBitmap;

        } catch (OutOfMemoryError e) {
            Logger.error(TAG, "OOM on decodeStream!");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable ex) {
            Logger.logThrowable(ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // Returning from finally overrides any earlier return, so a failing close discards
                // a bitmap that was already decoded.
                return null;
            }
        }
        return null;
    }

    /**
     * Draws the src rect of bitmap into a new filtered RGB_565 bitmap sized to the dst rect. Scale
     * type 0 center-crops into dstWidth x dstHeight, 1 fits the whole image inside it, and other
     * values stretch the whole image. The input is recycled only when drawing succeeds, so callers
     * must not use it after a non-null result. On failure the error is logged and the input stays
     * usable; the result is null only if creating the new bitmap failed. Calls run one at a time
     * because the method is synchronized on the class.
     */
    public synchronized static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, int scaleType) {
        if (bitmap == null) {
            return null;
        }

        Rect src = getCenterCropRect(bitmap.getWidth(), bitmap.getHeight(), dstWidth, dstHeight, scaleType);
        Rect dst = getFitRect(bitmap.getWidth(), bitmap.getHeight(), dstWidth, dstHeight, scaleType);

        Bitmap result = null;

        try {
            result = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
            bitmap.recycle();
        } catch (Throwable e) {
            Logger.error("createScaledBitmap", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With aspectMode 1, returns the largest rect at the origin that keeps the image's aspect
     * ratio inside deviceWidth x deviceHeight; other modes return the full target rect. For
     * example, 4000x3000 into 1000x1000 gives 1000x750.
     */
    public static Rect getFitRect(int width, int height, int deviceWidth, int deviceHeight, int aspectMode) {
        Rect rect;
        if (aspectMode == 1) {
            float ratio = width / (float) height;
            float deviceRatio = deviceWidth / (float) deviceHeight;
            if (ratio > deviceRatio) {
                int newHeight = (int) (deviceWidth / ratio);
                rect = new Rect(0, 0, deviceWidth, newHeight);
            } else {
                int newWidth = (int) (deviceHeight * ratio);
                rect = new Rect(0, 0, newWidth, deviceHeight);
            }
        } else {
            rect = new Rect(0, 0, deviceWidth, deviceHeight);
        }
        return rect;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees. Normal, missing and mirrored
     * orientations all give 0, as do read errors.
     */
    public static int getExifRotation(String fileLocationPath) {
        int rotationInDegrees = 0;

        ExifInterface exif;
        try {
            exif = new ExifInterface(fileLocationPath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationInDegrees = 90;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationInDegrees = 180;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationInDegrees = 270;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotationInDegrees;
    }

    /**
     * Non-square images are first stretched to 140x140, so their aspect ratio is not kept, while
     * square ones keep their size. The result is a new ARGB_8888 bitmap, and the input is not
     * recycled.
     */
    public static Bitmap toRoundedCorners(Bitmap originalImage, int radius) {
        Bitmap originalFullSizeImage = originalImage;
        if (originalImage.getWidth() != originalImage.getHeight()) {
            originalFullSizeImage = scaleBitmap(originalImage, 140, 140);
        }
        Bitmap outBitmap = Bitmap.createBitmap(originalFullSizeImage.getWidth(), originalFullSizeImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        Rect boounds = new Rect(0, 0, originalFullSizeImage.getWidth(), originalFullSizeImage.getHeight());
        RectF rect = new RectF(boounds);
        paint.setAntiAlias(true);
        // Starts fully transparent so that pixels outside the rounded shape stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // SRC_IN keeps each bitmap pixel only where the mask's alpha is, so the image shows inside
        // the rounded shape with anti-aliased edges, and the mask's fill color is replaced.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalFullSizeImage, boounds, boounds, paint);
        return outBitmap;
    }


    /**
     * Picks a power-of-two sample size so the decoded pixel count roughly fits the display's. For
     * example, 4000x3000 on a 1080x1920 display gives a raw factor of 3, rounded to 4, decoding at
     * 1000x750. Any decode failure gives null.
     */
    public static Bitmap decodeScreenSizedBitmap(Activity activity, String fileName) {
        Bitmap retBmp = null;
        FileInputStream fis = null;
        Display display = activity.getWindowManager().getDefaultDisplay();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opts);

        int sampleSize = computePowerOfTwoSampleSize(opts, -1, display.getHeight() * display.getWidth());
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        try {
            File file = new File(fileName);
            fis = new FileInputStream(file);
            retBmp = BitmapFactory.decodeStream(fis, null, opts);

        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return retBmp;
    }

    /**
     * Scales the two axes independently to newWidth x newHeight, so the aspect ratio may change;
     * the result is filtered and the input is kept.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    /** The round avatar (a radius this large rounds the whole picture), as toRoundedCorners makes it. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        return toRoundedCorners(bitmap, radius);
    }

    /**
     * Same as toRoundedCorners with the given radius; it applies the rounded mask only.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int radius) {
        return toRoundedCorners(bitmap, radius);
    }

    /**
     * Same as toRoundedCorners; radius is the corner radius, not a target size.
     */
    public static Bitmap resize(Bitmap bitmap, int radius) {
        return toRoundedCorners(bitmap, radius);
    }
}

/*
 * Builds the chat screen background bitmap from the static backgroundPath, which either names one
 * of seven bundled drawables or is a file path. Bundled names go to
 * BitmapUtils2.loadBackgroundBitmap, with a "_land" suffix for landscape. File paths are decoded
 * in two passes: the first reads only the bounds to pick a sample size, the second decodes the
 * pixels. Portrait files are center-cropped to ChatListViewActivity's background size and then cut
 * to a top strip; landscape files are cut to the view height around their middle.
 */
package app.chat.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.Logger;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

public class ChatBackgroundLoader {

    /**
     * Height the portrait background was sized for; zero turns off the strip scaling in
     * loadChatBackground.
     */
    public static int bgTargetHeight = 0;
    public static int bgTargetWidth = 0;
    public static int bgOffsetX = 0;
    public static int bgOffsetY = 0;

    /**
     * Empty or null makes both loaders return null without decoding anything.
     */
    public static String backgroundPath = "";

    public static Bitmap loadChatBackground(Context context,int width,RelativeLayout layout){
        Bitmap bitmapBg = null;
        if (backgroundPath != null && !"".equals(backgroundPath)) {
            boolean bDefaultBg = false;
            // Matches names ending 01 through 07, ignoring case, so
            // "r.drawable.chat_background_03" counts as bundled while any other value is read as a
            // file path.
            for(int i=0; i<7; i++) {
                if(backgroundPath.equalsIgnoreCase("R.drawable.chat_background_0" + (i+1))) {
                    bitmapBg = BitmapUtils2.loadBackgroundBitmap(context, backgroundPath, R.drawable.chat_background_01, layout.getWidth(),
                            layout.getHeight());

                    bDefaultBg = true;
                    break;
                }
            }
            if (!bDefaultBg) {
                bitmapBg = decodeSampledBitmap(layout, backgroundPath);
            }

            if (bitmapBg != null) {

                // scale the requested height by the ratio of the bitmap height to the target height
                float width2 = width;
                float height2 = bitmapBg.getHeight();
                // Both branches use the same formula, so the strip length changes whenever the
                // height differs from a nonzero target: height 1600, target 800 and width 600 give
                // 1200.
                if(height2>bgTargetHeight && bgTargetHeight!=0){
                    width2 = height2/bgTargetHeight*width;
                }
                if(height2<bgTargetHeight && bgTargetHeight!=0){
                    width2 = height2/bgTargetHeight*width;
                }

                // keep the top part of the bitmap, at most its full height
                int offX = 0;
                int offY = 0;
                try {
                    // Caps the strip at the bitmap's own height so createBitmap stays in bounds;
                    // in the example above 1200 is kept because it is below 1600.
                    if (width2 > height2) {
                        width2 = height2;
                    }
                    bitmapBg = Bitmap.createBitmap(bitmapBg, offX, offY,
                            bitmapBg.getWidth(), (int) width2);

                } catch (IllegalArgumentException e) {
                    // An out-of-range crop returns null without logging; other errors are logged
                    // first.
                    return null;
                } catch (Throwable e) {
                    Logger.logThrowable(e);
                    return null;
                }
                return bitmapBg;
            }
        }
        return bitmapBg;
    }


    public static Bitmap loadLandscapeBackground(Context context,int width,RelativeLayout layout){
        Bitmap bitmapBg = null;
        if (backgroundPath != null && !"".equals(backgroundPath)) {
            boolean bDefaultBg = false;
            for(int i=0; i<7; i++) {
                if(backgroundPath.equalsIgnoreCase("R.drawable.chat_background_0" + (i+1))) {
                    // The "_land" suffix picks the landscape drawable, and the id passed is
                    // chat_background_01_land rather than the portrait one.
                    bitmapBg = BitmapUtils2.loadBackgroundBitmap(context, backgroundPath+"_land", R.drawable.chat_background_01_land, layout.getWidth(),
                            layout.getHeight());

                    bDefaultBg = true;
                    break;
                }
            }
            if (!bDefaultBg) {
                // File-based landscape images get no strip scaling, only the middle crop in
                // decodeCroppedLand.
                bitmapBg = decodeCroppedLand(layout, backgroundPath);
            }

        }
        return bitmapBg;
    }

    public static Bitmap decodeCroppedLand(RelativeLayout view, String pathName) {
        Bitmap bitmapBg;
        int targetHeight;
        int currentWidth;
        int offY = 0;
        boolean bCropSize = false;

        Options opts = new Options();
        opts.inJustDecodeBounds = true;

        try {
            File imgFile = new File(pathName);
            try (InputStream in = new FileInputStream(imgFile)) {
                BitmapFactory.decodeStream(in, null, opts);
            }

            opts.inJustDecodeBounds = false;
            // The view height is passed before its width, the reverse order of
            // decodeSampledBitmap.
            int scale = BitmapUtils.computeSimpleSampleSize(opts.outWidth, opts.outHeight,
                    view.getHeight(), view.getWidth());
            // A sample size of zero or less falls back to 1, decoding at full size.
            opts.inSampleSize = (scale > 0) ? scale : 1;
            opts.inPurgeable = true;

            // A fresh stream is needed because the bounds pass consumed the first one.
            try (InputStream in2 = new FileInputStream(imgFile)) {
                bitmapBg = BitmapFactory.decodeStream(in2, null, opts);
            }

            targetHeight = view.getHeight();
            // After a real decode, outWidth and outHeight hold the sampled bitmap's size, not the
            // file's.
            int currentHeight = opts.outHeight;
            currentWidth = opts.outWidth;

            // keep the vertical middle of the image when it is higher than the view
            if ((currentHeight / 2) > targetHeight / 2) {
                // Takes targetHeight rows starting half the surplus down: decoded height 1000 and
                // view height 600 give offY 200, keeping rows 200 to 799.
                offY = (currentHeight / 2) - targetHeight / 2;
                bCropSize = true;
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        } catch (Throwable e) {
            Logger.logThrowable(e);
            return null;
        }

        try {
            // When the image fits the view height, the decoded bitmap is returned uncropped.
            return bCropSize ? Bitmap.createBitmap(bitmapBg, 0, offY, currentWidth, targetHeight) : bitmapBg;
        } catch (IllegalArgumentException e) {
            Logger.error("cropLandBitmap", e.getLocalizedMessage());
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return null;
    }

    public static Bitmap decodeSampledBitmap(RelativeLayout view, String pathName) {
        Bitmap bitmapBg = null;

        Options opts = new Options();
        opts.inJustDecodeBounds = true;

        try {
            File imgFile = new File(pathName);
            try (InputStream in = new FileInputStream(imgFile)) {
                BitmapFactory.decodeStream(in, null, opts);
            }

            opts.inJustDecodeBounds = false;
            int scale = BitmapUtils.computeSimpleSampleSize(opts.outWidth, opts.outHeight,
                    view.getWidth(), view.getHeight());
            opts.inSampleSize = (scale > 0) ? scale : 1;
            opts.inPurgeable = true;

            try (InputStream in2 = new FileInputStream(imgFile)) {
                bitmapBg = BitmapFactory.decodeStream(in2, null, opts);
            }
            bitmapBg = cropCenter(opts, bitmapBg);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        } catch (Throwable e) {
            Logger.logThrowable(e);
            return null;
        }

        return bitmapBg;
    }


    public static Bitmap cropCenter(Options options, Bitmap bitmap) {
        int srcWidth = options.outWidth;
        // The target size comes from static fields on ChatListViewActivity, which must be set
        // before decoding.
        int dstWidth = ChatListViewActivity.backgroundWidth;
        int srcHeight = options.outHeight;
        int dstHeight = ChatListViewActivity.backgroundHeight;

        int offX = 0;
        int offY = 0;
        int x = srcWidth;
        int y = srcHeight;

        // Each axis larger than the target is cut to the target around its center, and smaller
        // axes keep their full extent; a 1080x1920 bitmap with a 720x1280 target gives offsets 180
        // and 320.
        if (srcWidth > dstWidth) {
            offX = (srcWidth - dstWidth) / 2;
            if (offX + dstWidth > srcWidth) {
                offX = 0;
            }
            x = dstWidth;
        } else {
            offX = 0;
        }
        if (srcHeight > dstHeight) {
            offY = (srcHeight - dstHeight) / 2;
            if (offY + dstHeight > srcHeight) {
                offY = 0;
            }
            y = dstHeight;
        }
        try {
            // Errors here are logged and become null, which loadChatBackground then returns as no
            // background.
            return Bitmap.createBitmap(bitmap, offX, offY, x, y);

        } catch (IllegalArgumentException e) {
            Logger.error("cropWidthHeight", e.getLocalizedMessage());
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return null;
    }
}

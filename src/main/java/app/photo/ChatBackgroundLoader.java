/*
 * Loads a chat screen background onto a RelativeLayout, either by decoding an image file or by
 * picking one of the bundled drawables named by strings such as "R.drawable.chat_background_0N".
 * load stores the requested path and starts the task. onPreExecute settles the final path from
 * savedPath, then fallbackPath, then the first bundled name. doInBackground records that path in a
 * static field of app.chat.emoticon.ChatBackgroundLoader and decodes the file downsampled to the
 * view size. onPostExecute applies the bitmap, or when there is none chooses a drawable or a
 * file-based fallback; applyBackground does a similar choice synchronously and switches to "_land"
 * variants depending on a static flag.
 */
package app.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.Logger;

import ws.cysano.sentry.R;

public class ChatBackgroundLoader extends AsyncTask<Void, Void, Bitmap> {
    public RelativeLayout targetView;
    public Context context;
    public int viewHeight;
    public int viewWidth;
    /**
     * Overwritten in onPreExecute, so any value set before execute is replaced; onPostExecute
     * reads the value chosen there.
     */
    public String bgPath;
    /**
     * Set by load and read only in onPreExecute, where it takes precedence over fallbackPath.
     */
    public String savedPath;
    public String fallbackPath;

    /**
     * The view size is read once, here, and later feeds the sample size calculation; a view that
     * has not been laid out yet reports 0 for both.
     */
    public ChatBackgroundLoader(RelativeLayout targetView, Context context) {
        this.targetView = targetView;
        this.context = context;
        viewWidth = this.targetView.getWidth();
        viewHeight = this.targetView.getHeight();
    }

    @Override
    public Bitmap doInBackground(Void... arg0) {
        // Publishes the chosen path through a static field before any early return, so it is
        // recorded even for bundled names and failed decodes.
        app.chat.emoticon.ChatBackgroundLoader.backgroundPath = bgPath;

        // Checks the seven bundled names "_01" to "_07"; for example
        // "R.drawable.chat_background_03" matches at i = 2, and returning null leaves
        // onPostExecute to pick the resource.
        for (int i = 0; i < 7; i++) {
            if (bgPath.equalsIgnoreCase("R.drawable.chat_background_0" + (i + 1))) {
                return null;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass reads only the image dimensions into outWidth and outHeight without
        // allocating pixels.
        opts.inJustDecodeBounds = true;
        try {

            // A path that is neither a bundled name nor a readable file ends in
            // FileNotFoundException below and a null result.
            FileInputStream in = new FileInputStream(new File(bgPath));

            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inJustDecodeBounds = false;
            int photoWidth = opts.outWidth;
            int photoHeight = opts.outHeight;

            int sample = BitmapUtils.computeSimpleSampleSize(photoWidth, photoHeight, viewWidth, viewHeight);
            // A sample size of 0 or less is forced to 1, which decodes at full resolution.
            if (sample <= 0) {
                sample = 1;
            }
            opts.inSampleSize = sample;
            opts.inPurgeable = true;
            in = new FileInputStream(new File(bgPath));
            // A second stream is opened because the bounds pass consumed the first one; it is
            // closed whether or not decoding succeeds.
            try {
                return BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }

        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Empty strings count as absent, so the order is savedPath, then fallbackPath, then the
        // first bundled background.
        if (savedPath != null && !"".equals(savedPath)) {

            bgPath = savedPath;
        } else if (fallbackPath != null && !"".equals(fallbackPath)) {
            bgPath = fallbackPath;
        } else {
            bgPath = "R.drawable.chat_background_01";
        }
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // A null bitmap means either a bundled name was chosen or the file could not be decoded.
        if (bitmap != null) {
            BitmapDrawable bgDrawable = new BitmapDrawable(bitmap);
            targetView.setBackgroundDrawable(bgDrawable);
        } else {
            if (bgPath.equalsIgnoreCase("R.drawable.chat_background_01")) {
                targetView.setBackgroundResource(R.drawable.chat_background_01);
            } else if (bgPath.equalsIgnoreCase("R.drawable.chat_background_07")) {
                targetView.setBackgroundResource(R.drawable.chat_background_07);
            } else {
                boolean isNative = false;
                // Matches only "_02" to "_06" (i runs 1 to 5, giving suffixes 2 to 6), because
                // "_01" and "_07" were handled as plain resources above; for example "_04" matches
                // at i = 3.
                for (int i = 1; i < 6; i++) {
                    if (bgPath.equalsIgnoreCase("R.drawable.chat_background_0" + (i + 1))) {
                        isNative = true;
                        break;
                    }
                }

                if (isNative) {
                    // The bundled name itself is passed as the path, with "_01" as the fallback
                    // resource.
                    BitmapUtils2.setBackgroundFromFile(targetView, bgPath, R.drawable.chat_background_01);
                } else {
                    // Reached when a real file path failed to decode, so the default background is
                    // used.
                    Logger.info("LoadChatBgAsync", "chat bg photo bitmap null");
                    targetView.setBackgroundResource(R.drawable.chat_background_01);
                }

            }

        }
    }

    /**
     * Runs on the calling thread, including any file decode, unlike the task methods.
     */
    public void applyBackground(String backgroundName) {
        // The existing comment marks value 1 as portrait; any other value uses the landscape
        // resources and a cropped decode.
        if (app.chat.emoticon.ChatBackgroundLoader.bgOffsetY == 1) { // 竖屏
            if (backgroundName.equalsIgnoreCase("R.drawable.chat_background_01")) {
                targetView.setBackgroundResource(R.drawable.chat_background_01);
            } else if (backgroundName.equalsIgnoreCase("R.drawable.chat_background_07")) {
                targetView.setBackgroundResource(R.drawable.chat_background_07);
            } else {
                boolean isNative = false;
                for (int i = 1; i < 6; i++) {
                    if (backgroundName.equalsIgnoreCase("R.drawable.chat_background_0" + (i + 1))) {
                        isNative = true;
                        break;
                    }
                }

                if (isNative) {
                    BitmapUtils2.setBackgroundFromFile(targetView, backgroundName, R.drawable.chat_background_01);
                } else {
                    // Files that are not bundled names are decoded to the view size by the static
                    // helper, falling back to "_01" when that yields null.
                    Bitmap dstBitmap = app.chat.emoticon.ChatBackgroundLoader.decodeSampledBitmap(targetView, backgroundName);
                    if (dstBitmap != null) {
                        BitmapDrawable bgDrawable = new BitmapDrawable(dstBitmap);
                        targetView.setBackgroundDrawable(bgDrawable);
                    } else {
                        targetView.setBackgroundResource(R.drawable.chat_background_01);
                    }
                }
            }
        } else { // 横屏裁剪
            if (backgroundName.equalsIgnoreCase("R.drawable.chat_background_01")) {
                targetView.setBackgroundResource(R.drawable.chat_background_01_land);
            } else if (backgroundName.equalsIgnoreCase("R.drawable.chat_background_07")) {
                targetView.setBackgroundResource(R.drawable.chat_background_07_land);
            } else {
                boolean isNative = false;
                for (int i = 1; i < 6; i++) {
                    if (backgroundName.equalsIgnoreCase("R.drawable.chat_background_0" + (i + 1))) {
                        isNative = true;
                        break;
                    }
                }

                if (isNative) {
                    // Appends "_land" to the bundled name, so "R.drawable.chat_background_03" is
                    // looked up as "R.drawable.chat_background_03_land".
                    BitmapUtils2.setBackgroundFromFile(targetView, backgroundName + "_land", R.drawable.chat_background_01_land);
                } else {
                    // Landscape file backgrounds use the cropping decoder, with the landscape
                    // "_01" drawable as the fallback.
                    Bitmap dstBitmap = app.chat.emoticon.ChatBackgroundLoader.decodeCroppedLand(targetView, backgroundName);
                    if (dstBitmap != null) {
                        BitmapDrawable bgDrawable = new BitmapDrawable(dstBitmap);
                        targetView.setBackgroundDrawable(bgDrawable);
                    } else {
                        targetView.setBackgroundResource(R.drawable.chat_background_01_land);
                    }
                }

            }
        }
    }

    /** Loads the background (a file path or an "R.drawable.chat_background_0N" name) in the background. */
    public void load(String path) {
        // The path must be stored before execute so onPreExecute sees it; an AsyncTask can be
        // executed only once, so each load needs a new loader.
        savedPath = path;
        execute();
    }
}

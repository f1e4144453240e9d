/*
 * Runs on the loader's executor. It fetches the photo for a request's key through
 * TelviVexUtils.getContactPhoto, then posts a DisplayRunnable with the result to the loader's
 * handler, so the callback runs on that handler's thread.
 */
package app.imageloader;

import android.graphics.Bitmap;

import app.imageloader.ImageLoader.LoadLoop;
import app.imageloader.ImageLoader.LoadRequest;
import app.util.TelviVexUtils;

public class DecodeTask implements Runnable {

    public final LoadLoop loader;
    public final LoadRequest request;
    
    public DecodeTask(LoadLoop loader, LoadRequest request) {
        this.loader = loader;
        this.request = request;
    }



    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            bitmap = TelviVexUtils.getContactPhoto(ImageLoader.getContext(loader.imageLoader),
                         request.key, request.animate);
        } catch (Exception e) {
            // A failure drops the request silently: the callback is never called and the view
            // keeps its placeholder.
            return;
        }
        // Results that finish after shutdown are discarded.
        if (ImageLoader.isRunning(loader.imageLoader) &&
                ImageLoader.getHandler(loader.imageLoader) != null) {
            ImageLoader.getHandler(loader.imageLoader).post(new DisplayRunnable(this, bitmap));
        }
    }

}

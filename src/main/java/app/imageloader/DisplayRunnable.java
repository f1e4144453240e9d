/*
 * Carries a finished decode back onto the handler's thread and passes the key and bitmap to the
 * request's callback.
 */
package app.imageloader;

import android.graphics.Bitmap;

public class DisplayRunnable implements Runnable {
    
    public final DecodeTask worker;
    public final Bitmap bitmap;
    
    
    
    public DisplayRunnable(DecodeTask worker, Bitmap bitmap) {
        this.worker = worker;
        this.bitmap = bitmap;
    }



    @Override
    public void run() {
        // animate is passed as false, so no fade-in runs on this path.
        worker.request.callback.onBitmapLoaded(
                worker.request.key, bitmap, false);
    }

}

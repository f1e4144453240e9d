/*
 * Receives each finished load as a what 2 message holding the bitmap, on the thread that created
 * its loader. It pairs the result with the oldest in-progress request and shows the bitmap only if
 * it is live and the view's tag still matches the url. Then, for any message, it sets the loader
 * ready and starts the next load once the worker exists.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImageResultHandler extends Handler {
    public final ImageLoader loader;

    public ImageResultHandler(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        ImageLoader.ImageRequest imageRequest = null;

        if (msg != null && msg.what == 2) {

            imageRequest = (ImageLoader.ImageRequest) ImageLoader.getLoadingQueue(loader).remove();
            if (imageRequest != null && imageRequest.view != null && imageRequest.view.getTag() != null &&
                        imageRequest.url != null) {
                Object obj = msg.obj;
                if (!(obj instanceof Bitmap)) {
                    obj = null;
                }

                if (obj != null) {
                    Bitmap bitmap = (Bitmap)obj;
                    // Skips views rebound to another url while this load ran.
                    if (imageRequest.url.equals((String) imageRequest.view.getTag()) && 
                                bitmap != null && !bitmap.isRecycled()) {
                        ImageLoader.showBitmap(loader, imageRequest.view, bitmap);
                    }
                }
            }
        }

        ImageLoader.setReady(loader, true);
        if (ImageLoader.getWorkerHandler(loader) != null) {
            ImageLoader.startNextLoad(loader);
        }
    }
}

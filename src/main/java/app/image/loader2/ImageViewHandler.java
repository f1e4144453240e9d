/*
 * Delivers a finished download to one ImageView on the Looper thread that created the handler;
 * msg.obj must be the String cache key, which is read back through getBitmap.
 */
package app.image.loader2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

public class ImageViewHandler extends Handler {
    public final ImageDownloader downloader;
    public final ImageView imageView;

    public ImageViewHandler(ImageDownloader imageDownloader, ImageView imageView) {
        this.downloader = imageDownloader;
        this.imageView = imageView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String key = (String) msg.obj;
        Bitmap bitmap = this.downloader.getBitmap(key);
        this.imageView.setVisibility(View.VISIBLE);
        // When neither memory nor disk holds the key, getBitmap returns null and the view is
        // cleared.
        this.imageView.setImageBitmap(bitmap);
    }
}

/*
 * A background thread that loads the bitmap for one pager position through
 * ImagePagerAdapter.loadBitmapFor, then sends it with its target view to the adapter's handler.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.os.Message;

import ws.cysano.im.ui.albums.photoview.ImagePagerAdapter;
import ws.cysano.im.ui.albums.photoview.PhotoView;

public class PrimaryPicLoader extends Thread {

    public final ImagePagerAdapter adapter;
    public final int index;
    public final PhotoView view;

    public PrimaryPicLoader(ImagePagerAdapter adapter,
            int index, PhotoView view) {
        super();
        this.adapter = adapter;
        this.index = index;
        this.view = view;
    }

    @Override
    public void run() {
        Bitmap smallMap = null;
        smallMap = ImagePagerAdapter.loadBitmapFor(adapter, index);
        // The message is sent only when the adapter's last loaded position still equals this
        // index, so a load for a page the user has left is dropped.
        if (smallMap != null && ImagePagerAdapter.getLastLoadedPosition(adapter) == index) {
            Object[] m = { smallMap, view };
            Message msg = adapter.handler.obtainMessage();
            msg.what = 6;
            msg.obj = m;
            msg.arg1 = index;
            adapter.handler.sendMessage(msg);
        }
    }

}

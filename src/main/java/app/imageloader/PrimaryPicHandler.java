/*
 * Applies bitmaps that PrimaryPicLoader sends as what = 6 messages, whose obj is an Object[]
 * holding the bitmap and the target PhotoView.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.util.Logger;
import ws.cysano.im.ui.albums.photoview.ImagePagerAdapter;
import ws.cysano.im.ui.albums.photoview.PhotoView;

public class PrimaryPicHandler extends Handler{
    
    public final ImagePagerAdapter adapter;
    
    public PrimaryPicHandler(ImagePagerAdapter adapter) {
        super();
        this.adapter = adapter;
    }



    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 6) {
            Object[] m = (Object[]) msg.obj;
            Bitmap smallMap = (Bitmap) m[0];
            PhotoView bigView = (PhotoView) m[1];
            // The bitmap is shown only if that view is still the adapter's primary view and the
            // bitmap has not been recycled, since drawing a recycled bitmap throws.
            if (bigView.equals(ImagePagerAdapter.getPrimaryView(adapter))){
                Logger.debug("ImagePagerAdapter", "SHOWPRIMARYPIC");
                if (smallMap != null && !smallMap.isRecycled()) {
                    ImagePagerAdapter.getPrimaryView(adapter).setImageBitmap(smallMap);
                }
            }
        }
    }

}

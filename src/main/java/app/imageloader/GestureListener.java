/*
 * Forwards gesture detector callbacks to the PhotoViewAttacher's listeners. A long press calls its
 * long-click listener and a single tap calls its click listener, each only when that listener is
 * set.
 */
package app.imageloader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ws.cysano.im.ui.albums.photoview.PhotoViewAttacher;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PhotoViewAttacher attacher;
    public final ImageView view;
    
    
    public GestureListener(PhotoViewAttacher attacher, ImageView view) {
        super();
        this.attacher = attacher;
        this.view = view;
    }


    @Override
    public void onLongPress(MotionEvent e) {
        if (PhotoViewAttacher.getOnLongClickListener(attacher) != null) {
            // The long-click target is the view taken from the attacher's image view reference,
            // not this listener's view field.
            PhotoViewAttacher.getOnLongClickListener(attacher).onLongClick(
                    (View) PhotoViewAttacher.getImageViewReference(attacher).get());
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (PhotoViewAttacher.getOnClickListener(attacher) != null) {
                PhotoViewAttacher.getOnClickListener(attacher).onClick(view);
            }
        }
        // Every single tap is reported as consumed, even when no listener is set.
        return true;
    }

}

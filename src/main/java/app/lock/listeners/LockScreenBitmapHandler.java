/*
 * Receives a loaded background drawable with message code 1 and places it into the image view of
 * the matching tile in the lock screen settings layout. Here arg1 is the tile's child index and
 * obj is the drawable.
 */
package app.lock.listeners;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import app.util.Logger;
import ws.cysano.im.ui.albums.bitmapfun.RecyclingImageView;
import ws.cysano.im.ui.others.LockScreenSetActivity;
import ws.cysano.sentry.R;

public class LockScreenBitmapHandler extends Handler {
    private final LockScreenSetActivity activity;

    public LockScreenBitmapHandler(LockScreenSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Drawable bgDrawable = (Drawable) msg.obj;
            int id = msg.arg1;
            RelativeLayout relativeLayout = (RelativeLayout)
                    LockScreenSetActivity.getSelectedImageLayout(activity).getChildAt(id);
            // The tile may have been removed while the image was loading; getChildAt then returns
            // null and the drawable is dropped.
            if (relativeLayout != null) {
                Logger.info("LockScreenSetActivity", "show bitmap");
                RecyclingImageView imageView = (RecyclingImageView) relativeLayout.findViewById(
                        R.id.bgImage);
                imageView.setImageDrawable(bgDrawable);
            }
        }
    }
}

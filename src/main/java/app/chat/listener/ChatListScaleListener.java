/*
 * Scale gesture listener that defers to the base class, whose onScale returns false, so the
 * detector keeps measuring the scale factor from the start of the gesture.
 */
package app.chat.listener;

import android.view.ScaleGestureDetector;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final ChatListViewActivity activity;

    public ChatListScaleListener(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return super.onScale(detector);
    }
}

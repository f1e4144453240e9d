/*
 * Touch listener that returns true for every event, so it consumes all touches and the view's own
 * touch handling does not run.
 */
package app.friends.listeners;

import android.view.MotionEvent;
import android.view.View;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class TouchBlockListener2 implements View.OnTouchListener {

    public final FriendActivity activity;

    public TouchBlockListener2(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}

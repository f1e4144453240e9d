/*
 * Touch listener that reports every motion event as handled, whatever its action.
 */
package app.friends.listeners;

import android.view.MotionEvent;
import android.view.View;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class TouchBlockListener implements View.OnTouchListener {
    public final FriendFragment fragment;
    public TouchBlockListener(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Block touches from propagating through the view below this.
        return true;
    }
}

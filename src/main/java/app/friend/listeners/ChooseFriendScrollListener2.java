/*
 * Clears keyboard focus from the choose-friend screen when the user starts dragging its list;
 * scroll position changes themselves are ignored.
 */
package app.friend.listeners;

import android.view.View;
import android.widget.AbsListView;

import ws.cysano.im.ui.friends.ChooseFriendActivity;

public class ChooseFriendScrollListener2 implements AbsListView.OnScrollListener {

    public final ChooseFriendActivity activity;

    public ChooseFriendScrollListener2(ChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger-driven scroll start counts, so fling and idle states leave focus alone.
        if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState){
            View v = activity.getCurrentFocus();
            // getCurrentFocus returns null when nothing in the window has focus, and then there is
            // nothing to clear.
            if(null != v){
                v.clearFocus();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}

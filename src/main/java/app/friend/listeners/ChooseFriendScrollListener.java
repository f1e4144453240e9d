/*
 * Scroll listener for the friend chooser list that drops keyboard focus as soon as the user starts
 * dragging the list with a finger.
 */
package app.friend.listeners;

import android.view.View;
import android.widget.AbsListView;

import ws.cysano.im.ui.friends.MsgChooseFriendActivity;

public class ChooseFriendScrollListener implements AbsListView.OnScrollListener {

    public final MsgChooseFriendActivity activity;

    public ChooseFriendScrollListener(MsgChooseFriendActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a touch-driven scroll clears focus; the idle and fling states, and every onScroll
        // call, leave focus as it is.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            View currentFocus = activity.getCurrentFocus();
            // getCurrentFocus returns null when no view in the window holds focus.
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

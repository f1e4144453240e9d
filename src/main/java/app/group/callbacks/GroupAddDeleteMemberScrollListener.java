/*
 * Scroll listener for the member list that clears whatever view holds focus once the user starts
 * dragging the list; fling and idle states and the per-scroll position updates are ignored.
 */
package app.group.callbacks;

import android.view.View;
import android.widget.AbsListView;

import ws.cysano.im.ui.group.GroupAddDeleteMemberActivity;

/**
 * Scroll listener that clears focus when touch scrolling starts.
 */
public class GroupAddDeleteMemberScrollListener implements AbsListView.OnScrollListener {
    public final GroupAddDeleteMemberActivity activity;

    public GroupAddDeleteMemberScrollListener(GroupAddDeleteMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int arg1) {
        if (SCROLL_STATE_TOUCH_SCROLL == arg1) {
            View currentFocus = this.activity.getCurrentFocus();
            // No view may hold focus at that moment, hence the null check.
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
    }
}

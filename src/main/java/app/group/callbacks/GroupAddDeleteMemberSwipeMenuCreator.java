/*
 * Builds the swipe menu for each member row with a single delete item: a fixed opaque RGB
 * background, a width of 90 dp converted to pixels by the activity, and a bold white title of size
 * 15 taken from R.string.array_delete.
 */
package app.group.callbacks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import ws.cysano.im.ui.group.GroupAddDeleteMemberActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuCreator;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuItem;
import ws.cysano.sentry.R;

/**
 * SwipeMenuCreator for member deletion.
 */
public class GroupAddDeleteMemberSwipeMenuCreator implements SwipeMenuCreator {
    public final GroupAddDeleteMemberActivity activity;

    public GroupAddDeleteMemberSwipeMenuCreator(GroupAddDeleteMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(this.activity.getApplicationContext());
        item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // The width is given in dp and converted, so the item keeps the same physical size across
        // screen densities.
        item.setWidth(GroupAddDeleteMemberActivity.dpToPx(this.activity, 90));
        item.setTitle(this.activity.getString(R.string.array_delete));
        item.setTitleSize(15);
        item.setBold(true);
        item.setTitleColor(Color.WHITE);
        menu.addMenuItem(item);
    }
}

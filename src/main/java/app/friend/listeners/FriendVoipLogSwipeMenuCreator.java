/*
 * Builds the swipe menu for call log rows. It holds one delete item with a fixed background
 * colour, a white bold title of size 15 and a width of 90 dp.
 */
package app.friend.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import ws.cysano.im.ui.friends.FriendVoipLogActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuCreator;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuItem;
import ws.cysano.sentry.R;

public class FriendVoipLogSwipeMenuCreator implements SwipeMenuCreator {
    public final FriendVoipLogActivity activity;

    public FriendVoipLogSwipeMenuCreator(FriendVoipLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                activity.getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                0x25)));
        // The width is given in dp and passed through the activity's dpToPx before being set.
        deleteItem.setWidth(FriendVoipLogActivity.dpToPx(activity, 90));
        // The title text comes from the array_delete string resource, so it follows the app's
        // locale.
        deleteItem.setTitle(activity.getString(R.string.array_delete));
        deleteItem.setTitleSize(15);
        deleteItem.setBold(true);
        deleteItem.setTitleColor(Color.WHITE);
        // Only this single item is added, so swiping a row offers delete alone.
        menu.addMenuItem(deleteItem);
    }
}

/*
 * Builds the swipe menu for each history list row with a single delete item. The item has a
 * red-orange background and a white bold title from the array_delete string. Its width is
 * converted from dp through the activity.
 */
package app.telvivex.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuCreator;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuItem;
import ws.cysano.sentry.R;

import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.convertDpToPx;

public class DeleteMenuCreator implements SwipeMenuCreator {

    public final PrivateHistoryActivity activity;

    public DeleteMenuCreator(PrivateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        // The item is built with the application context rather than the activity itself.
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                activity.getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                0x3F, 0x25)));
        // The width of 90 is converted through convertDpToPx. The title size of 15 is passed through
        // unconverted.
        deleteItem.setWidth(convertDpToPx(activity, 90));
        deleteItem.setTitle(activity.getString(R.string.array_delete));
        deleteItem.setTitleSize(15);
        deleteItem.setBold(true);
        deleteItem.setTitleColor(Color.WHITE);
        // Only this one item is added, so each swiped row offers just the delete action.
        menu.addMenuItem(deleteItem);
    }

}

/*
 * Fills a SwipeMenu with a single delete item: a red-orange background, a width of 90 passed
 * through the activity's dpToPx, and a bold white title of size 15 taken from the array_delete
 * string.
 */
package app.call.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuCreator;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuItem;
import ws.cysano.sentry.R;

/**
 * Swipe menu creator for call history list items.
 * Single option: delete button.
 */
public class SwipeDeleteMenuCreator implements SwipeMenuCreator {

    public final CallHistoryManagerActivity activity;

    public SwipeDeleteMenuCreator(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        // The item is built with the application context rather than the activity itself.
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        deleteItem.setWidth(activity.dpToPx(90));
        deleteItem.setTitle(activity.getString(R.string.array_delete));
        deleteItem.setTitleSize(15);
        deleteItem.setBold(true);
        deleteItem.setTitleColor(Color.WHITE);
        // This is the only item added, so the menu has exactly one option.
        menu.addMenuItem(deleteItem);
    }
}

/*
 * Fills a swipe menu for rows of the source-editing list with a single delete item. The item has a
 * red background, a width of 90 dp converted to pixels by the activity, and a bold white title of
 * size 15 taken from the app's string resources. Each create call adds one new item to the menu it
 * is given, so calling it twice on the same menu adds two.
 */
package app.rss.callback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import ws.cysano.im.ui.cmn.RssEditSourceActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuCreator;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuItem;
import ws.cysano.sentry.R;

public class RssEditMenuCreator implements SwipeMenuCreator {
    public final RssEditSourceActivity activity;

    public RssEditMenuCreator(RssEditSourceActivity activity) {
        this.activity = activity;
    }

    public void create(SwipeMenu menu) {
        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // set item width
        deleteItem.setWidth(RssEditSourceActivity.dpToPx(activity, 90));
        deleteItem.setTitle(activity.getString(R.string.array_delete));
        deleteItem.setTitleSize(15);
        deleteItem.setBold(true);
        deleteItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(deleteItem);

    }

}

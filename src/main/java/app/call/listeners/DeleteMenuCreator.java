/*
 * Builds the swipe menu for each call-history row. The menu has a single delete item with a fixed
 * RGB background, a width of 90 dp converted to pixels through the fragment, a localized title,
 * and bold white text at size 15. Items appear in the order they are added, so this menu holds
 * just the one entry.
 */
package app.call.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuCreator;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuItem;
import ws.cysano.sentry.R;

public class DeleteMenuCreator implements SwipeMenuCreator {
    public final CallHistoryManagerFragment fragment;

    public DeleteMenuCreator(CallHistoryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void create(SwipeMenu menu) {

        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(fragment.getActivity().getApplicationContext());

        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

        // set item width
        deleteItem.setWidth(CallHistoryManagerFragment.dpToPx(fragment, 90));

        // set item title
        deleteItem.setTitle(fragment.getActivity().getString(R.string.array_delete));

        // set item title fontsize
        deleteItem.setTitleSize(15);
        deleteItem.setBold(true);

        // set item title font color
        deleteItem.setTitleColor(Color.WHITE);

        // add to menu
        menu.addMenuItem(deleteItem);
    }
}

/*
 * Timer task that shows the soft keyboard for the search activity's edit text, reaching the
 * activity through the click listener that created it.
 */
package app.friend.listeners;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.friends.SearchFriendActivity;

public class SearchFriendTimerTask extends TimerTask {

    public final SearchFriendClickListener owner;

    public SearchFriendTimerTask(SearchFriendClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.showSoftKeyboard(SearchFriendActivity.getSearchEditText(owner.activity), owner.activity);
    }
}

/*
 * Item click handler for the call-history list: it takes the adapter's item at the clicked
 * position, casts it to Friend, and opens that friend's detail in the fragment.
 */
package app.call.listeners;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class CallHistoryItemClickListener implements AdapterView.OnItemClickListener {
    public final CallHistoryManagerFragment fragment;

    public CallHistoryItemClickListener(CallHistoryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the list's adapter holding Friend items; the row id is unused.
        Friend friend = (Friend) parent.getItemAtPosition(position);
        CallHistoryManagerFragment.openFriendDetail(fragment, friend);

    }
}

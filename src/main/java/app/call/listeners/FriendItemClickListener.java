/*
 * Opens a friend's detail screen from a list tap. The adapter's item at the tapped position is
 * cast to Friend and passed to the activity's openFriendDetail, so the list's adapter must hold
 * Friend objects.
 */
package app.call.listeners;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;

/**
 * onItemClick handler for a friend list; passes the selected friend to the activity.
 */
public class FriendItemClickListener implements AdapterView.OnItemClickListener {

    public final CallHistoryManagerActivity activity;

    public FriendItemClickListener(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend friend = (Friend) parent.getItemAtPosition(position);
        activity.openFriendDetail(friend);
    }
}

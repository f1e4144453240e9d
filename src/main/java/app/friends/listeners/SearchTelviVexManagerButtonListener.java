/*
 * Opens the private number manager from the search screen, storing the intent in the activity's
 * pending-intent slot before starting it. Its body matches SearchTelviVexManagerListener line for
 * line.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

/**
 * Opens the private number manager from the search screen.
 */
public class SearchTelviVexManagerButtonListener implements View.OnClickListener {
    public final SearchContactFriendActivity activity;

    public SearchTelviVexManagerButtonListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SearchContactFriendActivity.setPendingIntent(activity, new Intent(activity, PrivatePhoneNumberManagerActivity.class));
        activity.startActivity(SearchContactFriendActivity.getPendingIntent(activity));
    }
}

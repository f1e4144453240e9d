/*
 * Starts the private number manager from the contact search activity. It first records the new
 * intent through setPendingIntent, then starts whatever getPendingIntent returns.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

/**
 * Opens the private number manager from the contact search screen.
 */
public class SearchTelviVexManagerListener implements View.OnClickListener {
    public final SearchContactFriendActivity activity;

    public SearchTelviVexManagerListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SearchContactFriendActivity.setPendingIntent(activity, new Intent(activity, PrivatePhoneNumberManagerActivity.class));
        activity.startActivity(SearchContactFriendActivity.getPendingIntent(activity));
    }
}

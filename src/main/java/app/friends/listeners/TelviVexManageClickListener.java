/*
 * Click listener that opens PrivatePhoneNumberManagerActivity from the search activity with a new
 * intent; unlike the FriendActivity paths, the intent is not stored with setCurrentIntent.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class TelviVexManageClickListener implements View.OnClickListener {

    public final SearchContactFriendActivity activity;

    public TelviVexManageClickListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, PrivatePhoneNumberManagerActivity.class);
        activity.startActivity(intent);
    }
}

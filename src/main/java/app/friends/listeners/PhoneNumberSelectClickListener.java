/*
 * Click listener that opens PrivateSelectPhoneNumberActivity from the search activity with a plain
 * intent carrying no extras; startActivity is used, so nothing is returned to the caller.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class PhoneNumberSelectClickListener implements View.OnClickListener {

    public final SearchContactFriendActivity activity;

    public PhoneNumberSelectClickListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, PrivateSelectPhoneNumberActivity.class);
        activity.startActivity(intent);
    }
}

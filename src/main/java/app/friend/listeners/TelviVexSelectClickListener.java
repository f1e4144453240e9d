/*
 * On click, opens PrivateSelectPhoneNumberActivity from the choose-friend screen; no data is
 * passed and no result is expected.
 */
package app.friend.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class TelviVexSelectClickListener implements View.OnClickListener {
    public final ChooseFriendActivity activity;

    public TelviVexSelectClickListener(ChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PrivateSelectPhoneNumberActivity.class);
        activity.startActivity(intent);
    }
}

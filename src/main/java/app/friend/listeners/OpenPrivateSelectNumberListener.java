/*
 * Click listener that opens the private phone-number selection screen from the friend chooser; the
 * chooser stays open beneath it because it does not call finish.
 */
package app.friend.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class OpenPrivateSelectNumberListener implements View.OnClickListener {

    public final MsgChooseFriendActivity activity;

    public OpenPrivateSelectNumberListener(MsgChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PrivateSelectPhoneNumberActivity.class);
        activity.startActivity(intent);
    }
}

/*
 * Click listener that opens the private phone-number manager screen from the friend chooser; the
 * chooser stays open beneath it because it does not call finish.
 */
package app.friend.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class OpenTelviVexManagerListener implements View.OnClickListener {

    public final MsgChooseFriendActivity activity;

    public OpenTelviVexManagerListener(MsgChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PrivatePhoneNumberManagerActivity.class);
        activity.startActivity(intent);
    }
}

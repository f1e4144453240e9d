/*
 * On click, opens PrivatePhoneNumberManagerActivity from the choose-friend screen with no extras
 * and without waiting for a result.
 */
package app.friend.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class TelviVexManageClickListener implements View.OnClickListener {
    public final ChooseFriendActivity activity;

    public TelviVexManageClickListener(ChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PrivatePhoneNumberManagerActivity.class);
        activity.startActivity(intent);
    }
}

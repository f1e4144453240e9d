/*
 * Click listener that empties the SMS invite search field through its holder; setting empty text
 * also fires any text watchers attached to that field.
 */
package app.friend.listeners;

import android.view.View;

import ws.cysano.im.ui.friends.SMSInviteFriendActivity;

public class SmsInviteClearClickListener implements View.OnClickListener {

    public final SMSInviteFriendActivity.SearchHolder holder;
    public final SMSInviteFriendActivity activity;

    public SmsInviteClearClickListener(SMSInviteFriendActivity.SearchHolder holder, SMSInviteFriendActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        holder.editText.setText("");
    }
}

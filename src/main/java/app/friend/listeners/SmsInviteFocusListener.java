/*
 * Focus listener for the SMS invite search field: gaining focus sets the search hint, hides the
 * hint layout and shows the search image, while losing focus only shows the hint layout again.
 */
package app.friend.listeners;

import android.view.View;

import ws.cysano.im.ui.friends.SMSInviteFriendActivity;
import ws.cysano.sentry.R;

public class SmsInviteFocusListener implements View.OnFocusChangeListener {

    public final SMSInviteFriendActivity activity;

    public SmsInviteFocusListener(SMSInviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.searchHolder.editText.setHint(activity.getResources().getString(R.string.friends_search_hint));
            SMSInviteFriendActivity.getHintLayout(activity).setVisibility(View.GONE);
            SMSInviteFriendActivity.getSearchImage(activity).setVisibility(View.VISIBLE);
        } else {
            // The search image keeps whatever visibility it already had.
            SMSInviteFriendActivity.getHintLayout(activity).setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Text watcher for the SMS invite search: after each edit it stores the trimmed text, toggles the
 * clear button, starts a search and sets the alphabetic bar's visibility.
 */
package app.friend.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;

import ws.cysano.im.ui.friends.SMSInviteFriendActivity;

public class SmsInviteSearchWatcher implements TextWatcher {

    public final SMSInviteFriendActivity activity;

    public SmsInviteSearchWatcher(SMSInviteFriendActivity activity) {
        this.activity = activity;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is stored first so every later read sees the trimmed value; "  ab " becomes
        // "ab", and spaces alone become empty.
        SMSInviteFriendActivity.setSearchText(activity, s.toString().trim());

        if (StringUtil.isEmpty(SMSInviteFriendActivity.getSearchText(activity))) {
            activity.searchHolder.clearButton.setVisibility(View.GONE);
        } else {
            activity.searchHolder.clearButton.setVisibility(View.VISIBLE);
        }

        SMSInviteFriendActivity.startSearch(activity, SMSInviteFriendActivity.getSearchText(activity));

        // The bar is hidden while searching, and also for an empty search when getNextIndex is 0;
        // only an empty search with a nonzero index shows it.
        if (!StringUtil.isEmpty(SMSInviteFriendActivity.getSearchText(activity))) {
            SMSInviteFriendActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
        } else {
            if (SMSInviteFriendActivity.getNextIndex(activity) == 0) {
                SMSInviteFriendActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
            } else {
                SMSInviteFriendActivity.getAlphabeticBar(activity).setVisibility(View.VISIBLE);
            }
        }
    }
}

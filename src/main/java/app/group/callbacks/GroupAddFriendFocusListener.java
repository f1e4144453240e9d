/*
 * Focus listener for the friend search box of GroupAddFriendToMixChatGroupActivity, with the same
 * behaviour as the member screen's: on focus it sets the search hint text, hides the hint layout
 * and shows the search icon; on focus loss it only brings the hint layout back.
 */
package app.group.callbacks;

import android.view.View;

import ws.cysano.im.ui.group.GroupAddFriendToMixChatGroupActivity;
import ws.cysano.sentry.R;

/**
 * Listener for search focus state changes.
 */
public class GroupAddFriendFocusListener implements View.OnFocusChangeListener {
    public final GroupAddFriendToMixChatGroupActivity activity;

    public GroupAddFriendFocusListener(GroupAddFriendToMixChatGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            GroupAddFriendToMixChatGroupActivity.getSearchEditText(this.activity).setHint(activity.getResources().getString(R.string.friends_search_hint));
            GroupAddFriendToMixChatGroupActivity.getSearchHintLayout(this.activity).setVisibility(View.GONE);
            GroupAddFriendToMixChatGroupActivity.getSearchIcon(this.activity).setVisibility(View.VISIBLE);
        } else {
            // The icon and hint text stay as they were set on focus.
            GroupAddFriendToMixChatGroupActivity.getSearchHintLayout(this.activity).setVisibility(View.VISIBLE);
        }
    }
}

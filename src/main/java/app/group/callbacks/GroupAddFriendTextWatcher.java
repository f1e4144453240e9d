/*
 * Text watcher that filters the friend list as the search text changes: after each edit it trims
 * the text, shows the cancel button only when something remains, and runs searchFriends with the
 * trimmed query. The before-change and on-change callbacks do nothing.
 */
package app.group.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;

import ws.cysano.im.ui.group.GroupAddFriendToMixChatGroupActivity;

/**
 * TextWatcher for filtering friends in the add list.
 */
public class GroupAddFriendTextWatcher implements TextWatcher {
    public final GroupAddFriendToMixChatGroupActivity activity;

    public GroupAddFriendTextWatcher(GroupAddFriendToMixChatGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Trimming makes input of only spaces count as empty; for example, "  " hides the cancel
        // button and searches with "".
        String query = arg0.toString().trim();
        if (StringUtil.isEmpty(query)) {
            // The search runs on both paths, with an empty query on this one.
            GroupAddFriendToMixChatGroupActivity.getSearchCancelButton(this.activity).setVisibility(View.GONE);
            GroupAddFriendToMixChatGroupActivity.searchFriends(this.activity, query);
        } else {
            GroupAddFriendToMixChatGroupActivity.getSearchCancelButton(this.activity).setVisibility(View.VISIBLE);
            GroupAddFriendToMixChatGroupActivity.searchFriends(this.activity, query);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }
}

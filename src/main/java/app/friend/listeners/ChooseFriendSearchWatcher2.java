/*
 * Reacts to each edit of the friend search text. It toggles the group header on the choose-friend
 * screen and re-filters the friend list with the full current text. Only afterTextChanged does
 * work, and the two earlier callbacks are empty.
 */
package app.friend.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.DateTextUtil;

import ws.cysano.im.ui.friends.ChooseFriendActivity;

public class ChooseFriendSearchWatcher2 implements TextWatcher {
    public final ChooseFriendActivity activity;

    public ChooseFriendSearchWatcher2(ChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Empty text restores the group header through updateGroupHead, and any other text hides
        // it. For example, typing "a" hides the header and filters by "a", while deleting back to
        // nothing brings the header back.
        if (DateTextUtil.isEmpty(text)) {
            ChooseFriendActivity.updateGroupHead(activity);
        } else {
            ChooseFriendActivity.getGroupHeadLayout(activity).setVisibility(View.GONE);
        }

        // Filtering runs on every change, including the empty case, so clearing the box also
        // resets the list.
        ChooseFriendActivity.filterFriendsFor(activity, text);
    }
}

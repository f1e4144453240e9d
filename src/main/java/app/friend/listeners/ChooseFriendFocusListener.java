/*
 * Focus listener that hides the friend chooser's search icon while the watched view has focus and
 * shows the icon again once focus leaves.
 */
package app.friend.listeners;

import android.view.View;

import ws.cysano.im.ui.friends.MsgChooseFriendActivity;

public class ChooseFriendFocusListener implements View.OnFocusChangeListener {

    public final MsgChooseFriendActivity activity;

    public ChooseFriendFocusListener(MsgChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both branches set a visibility, so the icon follows every focus change in either
        // direction.
        if (hasFocus) {
            MsgChooseFriendActivity.getSearchIcon(activity).setVisibility(View.GONE);
        } else {
            MsgChooseFriendActivity.getSearchIcon(activity).setVisibility(View.VISIBLE);
        }
    }
}

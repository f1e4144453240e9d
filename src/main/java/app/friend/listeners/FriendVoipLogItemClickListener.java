/*
 * Deletes one call log row when its view is clicked.
 */
package app.friend.listeners;

import android.view.View;

import ws.cysano.im.ui.friends.FriendVoipLogActivity;

public class FriendVoipLogItemClickListener implements View.OnClickListener {
    public final FriendVoipLogActivity activity;
    /**
     * Row index fixed when the listener is created. Each row needs its own instance, and the index
     * is passed to deleteItem as it stands.
     */
    public final int position;

    public FriendVoipLogItemClickListener(FriendVoipLogActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        FriendVoipLogActivity.deleteItem(activity, position);
    }
}

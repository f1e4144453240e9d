/*
 * Click listener that ignores the clicked view and calls
 * FriendActivity.invokeOpenGooglePlayOrDownload on the activity it was built with; it keeps no
 * other state.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class FriendActivityActionListener implements View.OnClickListener {

    public final FriendActivity activity;

    public FriendActivityActionListener(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FriendActivity.invokeOpenGooglePlayOrDownload(activity);
    }
}

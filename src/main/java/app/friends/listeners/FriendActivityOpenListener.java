/*
 * Click listener that ignores the clicked view and calls
 * FriendActivity.invokeOpenGooglePlayOrDownload for its activity, the same call
 * FriendActivityActionListener makes.
 */
package app.friends.listeners;

import android.view.View;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class FriendActivityOpenListener implements View.OnClickListener {

    public final FriendActivity activity;

    public FriendActivityOpenListener(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FriendActivity.invokeOpenGooglePlayOrDownload(activity);
    }
}

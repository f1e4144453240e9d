/*
 * Runnable that puts the activity's current head bitmap into its head image view.
 */
package app.friend.listeners;

import ws.cysano.im.ui.friends.FriendInfoActivity;

public class FriendInfoImageUpdater implements Runnable {
    public final FriendInfoActivity activity;

    public FriendInfoImageUpdater(FriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both the view and the bitmap are fetched when run executes, so posting this later shows
        // whatever bitmap is stored at that point.
        FriendInfoActivity.getHeadImage(activity).setImageBitmap(FriendInfoActivity.getHeadBitmap(activity));
    }
}

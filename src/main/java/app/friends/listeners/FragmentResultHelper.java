/*
 * Stores a request code and a result code through PositionHolder.setPosition, whether or not an
 * activity is passed.
 */
package app.friends.listeners;

import android.app.Activity;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class FragmentResultHelper {
    public final FriendFragment fragment;

    public FragmentResultHelper(FriendFragment fragment) {
        this.fragment = fragment;
    }

    public void notifyResult(Activity service, int requestCode, int resultCode) {
        if (null != service) {
            PositionHolder.setPosition(requestCode, resultCode);
        } else {
            PositionHolder.setPosition(requestCode, resultCode);
        }
    }
}

/*
 * Handles messages for the friend info screen. A what of 8 applies head photo bytes carried in the
 * message, and a what of 7 asks the client to download the friend's head image.
 */
package app.friend.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.friends.FriendInfoActivity;

public class FriendInfoHandler extends Handler {
    public final FriendInfoActivity activity;

    public FriendInfoHandler(FriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 8:
                // The bytes come from the message bundle under "head" and go to setHeadPhoto
                // unchanged.
                byte[] photoArray = msg.getData().getByteArray("head");
                FriendInfoActivity.setHeadPhoto(activity, photoArray);
                break;
            case 7:
                // The download is keyed by the kID of the friend info currently held by the
                // activity.
                FriendInfoActivity.getClientInstance(activity).DownloadHeadImg(0L, 0, FriendInfoActivity.getFriendInfo(activity).kID);
                msg.getData().getSerializable("friend");
                break;
        }
    }
}

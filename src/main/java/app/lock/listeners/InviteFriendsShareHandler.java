/*
 * Handles messages posted to the invite screen. Codes 1 to 3 fall through to a break with no
 * action. Code 4 carries a device ID in its data: it closes the activity's loading dialog if that
 * dialog is still visible, then assembles a bundle from an image address, a string resource, a
 * title and a link ending in that ID.
 */
package app.lock.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.others.InviteFriendsActivity;
import ws.cysano.sentry.R;

public class InviteFriendsShareHandler extends Handler {
    private final InviteFriendsActivity activity;

    public InviteFriendsShareHandler(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                // The dialog is dismissed only when it exists, is showing and the activity is not
                // finishing, so a screen that is already closing is left alone.
                if (InviteFriendsActivity.getLoadingDialog(activity) != null &&
                        InviteFriendsActivity.getLoadingDialog(activity).isShowing() &&
                        !activity.isFinishing()) {
                    InviteFriendsActivity.getLoadingDialog(activity).dismiss();
                }

                // The ID arrives under the key "deviceID", the same key the invite runnables use
                // when they fill the message data.
                String deviceID = msg.getData().getString("deviceID");

                Bundle qqParams = new Bundle();
                qqParams.putString("picture", "http://img0.ph.126.net/"
                        + "SXcH-LhqgBfplB7mt6u0wg==/2690900777371697600.jpg");
                qqParams.putString("description",
                        activity.getResources().getString(R.string.facebook_share));
                qqParams.putString("name", "I'm using Hushbox mobile app");
                // The ID is appended as is, so a null ID ends the link with the text "null".
                qqParams.putString("link", "http://share.example/a?p=" + deviceID);
                activity.isFinishing();
        }
    }
}

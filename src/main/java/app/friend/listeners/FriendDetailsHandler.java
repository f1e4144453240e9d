/*
 * Handles messages posted to the friend details screen. A what of 13 ends the screen after a
 * delete, and a what of 16 reports a timeout in a dialog. Both first close the loading dialog if
 * it is still visible, and any other what value is ignored.
 */
package app.friend.listeners;

import android.os.Handler;
import android.os.Message;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.sentry.R;

public class FriendDetailsHandler extends Handler {
    public final FriendDetailsActivity activity;

    public FriendDetailsHandler(FriendDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 13: // delete
                // The loading dialog may never have been created or may already be closed, so it
                // is dismissed only when it is present and showing.
                if (FriendDetailsActivity.getLoadingDialog(activity) != null && FriendDetailsActivity.getLoadingDialog(activity).isShowing()) {
                    FriendDetailsActivity.getLoadingDialog(activity).dismiss();
                }
                // The screen closes once the delete result arrives, with no message shown.
                activity.finish();
                break;
            case 16: // timeout
                if (FriendDetailsActivity.getLoadingDialog(activity) != null && FriendDetailsActivity.getLoadingDialog(activity).isShowing()) {
                    FriendDetailsActivity.getLoadingDialog(activity).dismiss();
                }
                // A fresh dialog is built for each timeout, with a single OK button that has no
                // click handler attached.
                CustomDialog timeout = new CustomDialog(activity);
                timeout.setTitle(R.string.timeout_title);
                timeout.showMessageResource(R.string.timeout_content);
                timeout.showSingleButton(R.string.ok, null);
                timeout.show();
                break;
        }
    }
}

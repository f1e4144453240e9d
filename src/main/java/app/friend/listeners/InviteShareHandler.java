/*
 * Handles invite-share messages for the add-friend screen. Both message kinds close the progress
 * dialog, read a name from the deviceID bundle key and format it into the invite text. A what of 1
 * shares it through ChannelConfig.shareText, and a what of 2 sends it to one fixed app package.
 * The screen finishes after sharing.
 */
package app.friend.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.base.common.ui.channel.ChannelConfig;
import app.util.DateTextUtil;

import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.sentry.R;

public class InviteShareHandler extends Handler {
    public final AddFriendActivity activity;

    public InviteShareHandler(AddFriendActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        String nickname;
        switch (msg.what) {
            case 1:
                // A message arriving after the screen began finishing is ignored, so no dialog
                // work or share starts on a closing screen.
                if (activity.isFinishing()) {
                    return;
                }
                if(AddFriendActivity.getProgressDialog(activity) != null && AddFriendActivity.getProgressDialog(activity).isShowing()) {
                    AddFriendActivity.getProgressDialog(activity).dismiss();
                }
                nickname = msg.getData().getString("deviceID");
                // With an empty name nothing is shared and the screen stays open, though the
                // progress dialog is already closed.
                if (!DateTextUtil.isEmpty(nickname)) {
                    String text = activity.getResources().getString(R.string.invite_friend_share_text, nickname);
                    ChannelConfig.shareText(text, activity);
                    activity.finish();
                }
                break;
            case 2:
                if (activity.isFinishing()) {
                    return;
                }
                if(AddFriendActivity.getProgressDialog(activity) != null && AddFriendActivity.getProgressDialog(activity).isShowing()) {
                    AddFriendActivity.getProgressDialog(activity).dismiss();
                }
                nickname = msg.getData().getString("deviceID");
                if (!DateTextUtil.isEmpty(nickname)) {
                    String text = activity.getResources().getString(R.string.invite_friend_share_text, nickname);

                    // Plain-text send intent carrying the same formatted invite text as case 1.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // setPackage limits the send to that one app instead of offering every app
                    // that accepts plain text.
                    shareIntent.setPackage("com.facebook.orca");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // The app id extra is read from a string resource.
                    shareIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", activity.getString(R.string.facebook_app_id));
                    // If the start throws, for example because no activity handles the intent, the
                    // exception is dropped and the screen still finishes.
                    try {
                        activity.startActivityForResult(shareIntent, 1);
                    } catch (Exception exception) {
                    }
                    activity.finish();
                    break;
                }
        }
    }
}

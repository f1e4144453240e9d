/*
 * Handler that, on a what-0 message carrying an invite ID, dismisses the progress dialog and opens
 * SendSmsActivity with the ID and the selected contacts' phones and names.
 */
package app.friend.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.analytics.GaReporter;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.ui.contacts.SendSmsActivity;
import ws.cysano.im.ui.friends.SMSInviteFriendActivity;

public class SmsInviteMessageHandler extends Handler {

    public final SMSInviteFriendActivity activity;

    public SmsInviteMessageHandler(SMSInviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // A finishing activity gets nothing, so no screen is launched from one that is
            // closing.
            if (activity.isFinishing()) {
                return;
            }
            // The dialog may be null or already hidden; the two checks keep dismiss from being
            // called in either case.
            if (SMSInviteFriendActivity.getProgressDialog(activity) != null
                    && SMSInviteFriendActivity.getProgressDialog(activity).isShowing()) {
                SMSInviteFriendActivity.getProgressDialog(activity).dismiss();
            }
            String deviceID = msg.getData().getString("deviceID");
            if (!StringUtil.isEmpty(deviceID)) {
                // An ID longer than 16 characters only logs an analytics event; the SMS screen
                // still opens.
                if (deviceID.length() > 16) {
                    GaReporter.logEventIfNotNull(activity, "error", "auto_add_friend_id_null", null, 0);
                }
                Intent intent = new Intent(activity, SendSmsActivity.class);
                String[] invitephones = SMSInviteFriendActivity.fetchContactPhones(activity, SMSInviteFriendActivity.getSelectedCount(activity));
                String[] invitenames = SMSInviteFriendActivity.fetchContactNames(activity, SMSInviteFriendActivity.getSelectedCount(activity));
                intent.putExtra("deviceID", deviceID);
                intent.putExtra("phones", invitephones);
                intent.putExtra("names", invitenames);
                // Request code 0 sends the SMS screen's result back to the invite activity.
                activity.startActivityForResult(intent, 0);
            } else {
                // An empty or missing ID opens nothing.
                Logger.info("SMSInviteFriendActivity", "device id null");
            }
        }
    }
}

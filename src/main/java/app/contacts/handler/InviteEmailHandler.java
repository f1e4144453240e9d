/*
 * Finishes the email invite on the Handler's thread once message 1 arrives, as
 * InviteDeviceIdRunnable posts it. It dismisses the progress dialog, collects the selected
 * addresses and sends an email whose body contains the link.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.SelectContactActivity.getProgressDialog;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getSelectedAddresses;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getSelectedCount;
import static ws.cysano.im.ui.contacts.SelectContactActivity.sendShareEmail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.sentry.R;

public class InviteEmailHandler extends Handler {
    public final SelectContactActivity activity;

    public InviteEmailHandler(SelectContactActivity selectContactActivity) {
        this.activity = selectContactActivity;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // The dialog is dismissed only when it exists and is showing, so a missing dialog does
            // not stop the email.
            if (getProgressDialog(activity) != null
                    && getProgressDialog(activity).isShowing()) {
                getProgressDialog(activity).dismiss();
            }
            Bundle data = msg.getData();
            String deviceID = data.getString("deviceID");
            String[] emails = getSelectedAddresses(activity, getSelectedCount(activity));
            String subject = activity.getResources().getString(R.string.invite_email_title);
            // The content string resource is a format string, and the deviceID value from the
            // bundle fills its placeholder.
            String content = String.format(activity.getResources().getString(R.string.invite_email_content),
                    deviceID);
            sendShareEmail(activity, emails, subject, content);
        }
    }
}

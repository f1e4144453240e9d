package app.friends.listeners;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.util.PhoneCallUtil;
import app.util.StringUtil;
import ws.cysano.im.ui.friends.SMSInviteFriendActivity;
import ws.cysano.sentry.R;

/**
 * Started by the "Send SMS" answer for the numbers of new contacts: the invitation is recorded on
 * the invite server (its link, as the SMS invite screen gets it), then the numbers are sent that
 * link by SMS.
 */
public class ContactSyncThread extends Thread {

    public Activity activity;

    public List<String> names = new ArrayList<>();

    /**
     * Items are copied into names, so later changes to list do not reach it. A null or empty list
     * leaves names empty.
     */
    public ContactSyncThread(final Activity activity, ArrayList<String> list) {
        super();
        this.activity = activity;
        if (list != null && !list.isEmpty()) {
            names.addAll(list);
        }
    }

    public void run() {
        final String link = SMSInviteFriendActivity.buildInviteLink(0L, activity);
        // With no link nothing is sent, as on the SMS invite screen.
        if (StringUtil.isEmpty(link)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhoneCallUtil.sendGroupSms(activity, names,
                        String.format(activity.getString(R.string.invite_message_content), link));
            }
        });
    }
}

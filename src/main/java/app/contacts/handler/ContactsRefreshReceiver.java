/*
 * Broadcast receiver bound to one detail-show activity that reloads its recent-call list when a
 * call-log-changed broadcast arrives.
 */
package app.contacts.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

/**
 * Receiver for call log changes.
 */
public class ContactsRefreshReceiver extends BroadcastReceiver {
    public final ContactsDetailsShowActivity1 activity;

    public ContactsRefreshReceiver(ContactsDetailsShowActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left of equals, so an intent with a null action is ignored
        // instead of throwing; any other action is ignored too.
        if (BroadcastActions.actionCallLogChanged.equals(intent.getAction())) {
            ContactsDetailsShowActivity1.refreshRecentCall(activity);
        }
    }
}

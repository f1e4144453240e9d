/*
 * Sends an invite to the user id of the activity's stored Friend through AutoInviteSender,
 * ignoring double clicks that ClickGuard reports.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getContactFriend;

import android.view.View;

import app.group.session.AutoInviteSender;
import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

public class ContactsDetailsFriendClickListener implements View.OnClickListener {
    public final ContactsDetailsShowActivity1 activity;

    public ContactsDetailsFriendClickListener(ContactsDetailsShowActivity1 contactsDetailsShowActivity) {
        this.activity = contactsDetailsShowActivity;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isDoubleClick()) return;
        // getContactFriend must be non-null here; ContactsDetailsHandler sets it when message 6
        // brings a friend.
        AutoInviteSender.send(getContactFriend(activity).userId, activity);
    }
}

/*
 * Handles results for ContactsDetailsShowActivity1 on the Handler's thread, choosing by message
 * code. Codes -2, -1 and 1365 first dismiss and clear any showing loading dialog. They then either
 * set an OK result Intent naming FriendActivity and finish, or open ContactsDetailsEditActivity1
 * for result with request code 1. Code 6 stores a Friend from the bundle, and 819 broadcasts a
 * match-friend data update.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getContactInfo;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getContactFriend;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getGroupId;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getLoadingDialog;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.isContactsUpdated;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.isFromContacts;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.setContactsId;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.setContactFriend;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.setLoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.broadcast.BroadcastActions;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;
import ws.cysano.im.ui.newfriends.FriendActivity;

public class ContactsDetailsHandler extends Handler {
    public final ContactsDetailsShowActivity1 activity;

    public ContactsDetailsHandler(ContactsDetailsShowActivity1 contactsDetailsShowActivity) {
        this.activity = contactsDetailsShowActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent;
        switch (msg.what) {
            case -2:
                // The dialog is dismissed and cleared only when it is showing, so a stored but
                // hidden dialog stays stored for the click listeners to reuse.
                if (getLoadingDialog(activity) != null && getLoadingDialog(activity).isShowing()) {
                    getLoadingDialog(activity).dismiss();
                    setLoadingDialog(activity, null);
                }
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // fromType, which defaults to 0 when absent, picks what follows. 2 finishes
                    // the activity and adds an OK result with group and update extras only when
                    // hasMove is true. 3 opens the edit screen. Any other value does nothing more.
                    int resId = bundle.getInt("fromType", 0);
                    boolean isContactsCall = bundle.getBoolean("hasMove", false);
                    switch (resId) {
                        case 2:
                            if (isContactsCall) {
                                // The contact id is copied back onto the activity before the
                                // result Intent is built.
                                setContactsId(activity, getContactInfo(activity).contactId);
                                intent = new Intent(activity, FriendActivity.class);
                                intent.putExtra("group_id", getGroupId(activity));
                                intent.putExtra("contacts_update", isContactsUpdated(activity));
                                activity.setResult(Activity.RESULT_OK, intent);
                            }
                            activity.finish();
                            break;
                        default:
                            if (resId == 3) {
                                intent = new Intent(activity, ContactsDetailsEditActivity1.class);
                                intent.putExtra("contacts_id", getContactInfo(activity).contactId);
                                intent.putExtra("contacts_from", getContactInfo(activity).isLocal);
                                activity.startActivityForResult(intent, 1);
                            }
                            break;
                    }
                }
                break;
            case 6:
                bundle = msg.getData();
                // A friend that is already stored is kept; the bundle's value is applied only when
                // none is set and the bundle holds one.
                if (bundle.getSerializable("friend") != null && getContactFriend(activity) == null) {
                    setContactFriend(activity, (Friend) bundle.getSerializable("friend"));
                }
                break;
            case -1:
                if (getLoadingDialog(activity) != null && getLoadingDialog(activity).isShowing()) {
                    getLoadingDialog(activity).dismiss();
                    setLoadingDialog(activity, null);
                }
                // Unlike -2, this code opens the edit screen without reading a bundle and passes
                // the contact id and its isLocal flag.
                intent = new Intent(activity, ContactsDetailsEditActivity1.class);
                intent.putExtra("contacts_id", getContactInfo(activity).contactId);
                intent.putExtra("contacts_from", getContactInfo(activity).isLocal);
                activity.startActivityForResult(intent, 1);
                break;
            case 1365:
                if (getLoadingDialog(activity) != null && getLoadingDialog(activity).isShowing()) {
                    getLoadingDialog(activity).dismiss();
                    setLoadingDialog(activity, null);
                }
                intent = new Intent(activity, FriendActivity.class);
                // isFromContacts is sent under the key isFromHidden, together with the group id
                // and the contacts-updated flag.
                intent.putExtra("isFromHidden", isFromContacts(activity));
                intent.putExtra("group_id", getGroupId(activity));
                intent.putExtra("contacts_update", isContactsUpdated(activity));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case 819:
                // Only a broadcast is sent; the loading dialog is left as it is.
                BroadcastActions.sendBroadcast(
                        BroadcastActions.actionUpdateMatchfriendData, activity);
                break;
            // Unknown codes are dropped without calling the base Handler.
            default:
                break;
        }
    }
}

/*
 * Reacts to results of the contact edit screen's background work. Code 0, which
 * ContactsDetailsEditThread sends after runSave returns true, closes the loading dialog and
 * returns result 99 with an intent naming the contact. Codes -2 and 1365 close the save dialog
 * that the save, start and submit listeners open, and may return RESULT_OK with group and
 * photo-change extras. Codes 0, -2 and 1365 each broadcast a private-contact update first; code
 * 819 only broadcasts match-friend data.
 */
package app.contacts.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;
import ws.cysano.im.ui.newfriends.FriendActivity;

public class ContactsDetailsEditHandler extends Handler {
    public final ContactsDetailsEditActivity1 activity;

    public ContactsDetailsEditHandler(ContactsDetailsEditActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what)
        {
            case 819:
                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateMatchfriendData, activity);
                break;
            case 0:
                if ((ContactsDetailsEditActivity1.getLoadingDialog(activity) != null) && (ContactsDetailsEditActivity1.getLoadingDialog(activity).isShowing())) {
                    ContactsDetailsEditActivity1.getLoadingDialog(activity).dismiss();
                }

                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdatePrivateContactInfo, activity);

                // The intent is stored on the activity through setPendingIntent and read back for
                // each extra. This way contacts_id, contacts_from and contacts_update all land on
                // the same object that setResult then returns with result code 99.
                ContactsDetailsEditActivity1.setPendingIntent(activity, new Intent(activity, ContactsDetailsShowActivity1.class));
                ContactsDetailsEditActivity1.getPendingIntent(activity).putExtra("contacts_id", ContactsDetailsEditActivity1.getContact(activity).contactId);
                ContactsDetailsEditActivity1.getPendingIntent(activity).putExtra("contacts_from", ContactsDetailsEditActivity1.getContact(activity).isLocal);
                ContactsDetailsEditActivity1.getPendingIntent(activity).putExtra("contacts_update", true);

                activity.setResult(99, ContactsDetailsEditActivity1.getPendingIntent(activity));
                activity.finish();
                break;
            case -2:
                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdatePrivateContactInfo, activity);

                // Setting the reference to null after dismissing makes the next save, start or
                // submit click build a new LoadingDialog instead of reusing this one.
                if ((ContactsDetailsEditActivity1.getSaveDialog(activity) != null) && (ContactsDetailsEditActivity1.getSaveDialog(activity).isShowing())) {
                    ContactsDetailsEditActivity1.getSaveDialog(activity).dismiss();
                    ContactsDetailsEditActivity1.setSaveDialog(activity, null);
                }

                // Message.getData creates an empty Bundle when none was attached. A message
                // without extras therefore gets fromType 0 and hasMove false, matches no case, and
                // leaves the screen open.
                Bundle data = msg.getData();

                if (data != null) {
                    int fromType = data.getInt("fromType", 0);
                    boolean hasMove = data.getBoolean("hasMove", false);

                    // Only fromType 2 is acted on. For example, fromType 2 with hasMove false
                    // finishes without setResult, so the caller receives the default canceled
                    // result. With hasMove true, the contact id is recorded and RESULT_OK is set
                    // before finishing.
                    switch (fromType) {
                        case 2:
                            if (hasMove) {
                                ContactsDetailsEditActivity1.setContactsId(activity, ContactsDetailsEditActivity1.getContact(activity).contactId);
                                Intent intent = new Intent(activity, FriendActivity.class);
                                intent.putExtra("group_id", ContactsDetailsEditActivity1.getActionType(activity));
                                intent.putExtra("contacts_update", ContactsDetailsEditActivity1.isPhotoChanged(activity));
                                activity.setResult(Activity.RESULT_OK, intent);
                            }

                            activity.finish();
                            break;
                    }
                }
                break;
            case 1365:
                if ((ContactsDetailsEditActivity1.getSaveDialog(activity) != null) && (ContactsDetailsEditActivity1.getSaveDialog(activity).isShowing())) {
                    ContactsDetailsEditActivity1.getSaveDialog(activity).dismiss();
                    ContactsDetailsEditActivity1.setSaveDialog(activity, null);
                }

                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdatePrivateContactInfo, activity);

                // Unlike the -2 path, this one always returns RESULT_OK and finishes. It also
                // reports whether the screen came from contacts, under the isFromHidden extra.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("isFromHidden", ContactsDetailsEditActivity1.isFromContacts(activity));
                resultIntent.putExtra("group_id", ContactsDetailsEditActivity1.getActionType(activity));
                resultIntent.putExtra("contacts_update", ContactsDetailsEditActivity1.isPhotoChanged(activity));
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
        }
    }
}

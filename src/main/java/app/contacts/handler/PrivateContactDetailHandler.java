/*
 * Handles results of the private contact detail screen's background work. Codes -1, -2 and 1365
 * first dismiss the progress dialog opened by the refresh, retry, show and sync listeners, and set
 * it to null. After that, -1 opens the edit screen, 1365 returns RESULT_OK and finishes, and -2
 * chooses its action by the fromType in the message's data. Code 6 stores a Friend passed in the
 * data, and 819 only sends the match-friend broadcast.
 */
package app.contacts.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.broadcast.BroadcastActions;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;
import ws.cysano.im.ui.newfriends.FriendActivity;

public class PrivateContactDetailHandler extends Handler {
    public final PrivateContactDetailActivity activity;

    public PrivateContactDetailHandler(PrivateContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case -1:
                if (PrivateContactDetailActivity.getProgressDialog(activity) != null && PrivateContactDetailActivity.getProgressDialog(activity).isShowing()) {
                    PrivateContactDetailActivity.getProgressDialog(activity).dismiss();
                    PrivateContactDetailActivity.setProgressDialog(activity, null);
                }

                // The edit screen receives the contact's id and its isLocal flag. It is started
                // with request code 1, so its result comes back to this activity's
                // onActivityResult.
                Intent intentRefresh = new Intent(activity, ContactsDetailsEditActivity1.class);
                intentRefresh.putExtra("contacts_id", PrivateContactDetailActivity.getContact(activity).contactId);
                intentRefresh.putExtra("contacts_from", PrivateContactDetailActivity.getContact(activity).isLocal);
                activity.startActivityForResult(intentRefresh, 1);
                break;

            case 1365:
                if ((PrivateContactDetailActivity.getProgressDialog(activity) != null) && PrivateContactDetailActivity.getProgressDialog(activity).isShowing()) {
                    PrivateContactDetailActivity.getProgressDialog(activity).dismiss();
                    PrivateContactDetailActivity.setProgressDialog(activity, null);
                }

                // The result intent names FriendActivity as its component, while the isFromHidden,
                // group_id and contacts_update extras carry this screen's state back to the
                // caller.
                Intent in = new Intent(activity, FriendActivity.class);
                in.putExtra("isFromHidden", PrivateContactDetailActivity.isHidden(activity));
                in.putExtra("group_id", PrivateContactDetailActivity.getGroupId(activity));
                in.putExtra("contacts_update", PrivateContactDetailActivity.isContactUpdated(activity));
                activity.setResult(Activity.RESULT_OK, in);
                activity.finish();
                break;

            case 819:
                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateMatchfriendData, activity);
                break;

            case 6:
                Bundle bundle = msg.getData();
                // A friend is stored only when the bundle holds one and none is set yet, so the
                // first one wins and later ones are dropped. The cast expects the serialized value
                // to be a Friend.
                if (bundle.getSerializable("friend") != null && PrivateContactDetailActivity.getCurrentFriend(activity) == null)
                    PrivateContactDetailActivity.setCurrentFriend(activity, (Friend)bundle.getSerializable("friend"));
                break;

            case -2:
                if (PrivateContactDetailActivity.getProgressDialog(activity) != null && PrivateContactDetailActivity.getProgressDialog(activity).isShowing()) {
                    PrivateContactDetailActivity.getProgressDialog(activity).dismiss();
                    PrivateContactDetailActivity.setProgressDialog(activity, null);
                }

                Bundle data = msg.getData();

                // getData never returns null. Data missing its keys therefore gives fromType 0 and
                // hasMove false, which matches no case and leaves the screen open.
                if (data != null) {
                    int fromType = data.getInt("fromType", 0);
                    boolean hasMove = data.getBoolean("hasMove", false);

                    switch (fromType) {
                        // fromType 3 opens the edit screen exactly as code -1 does, with the same
                        // extras and request code 1.
                        case 3:
                            Intent intentEdit = new Intent(activity, ContactsDetailsEditActivity1.class);
                            intentEdit.putExtra("contacts_id", PrivateContactDetailActivity.getContact(activity).contactId);
                            intentEdit.putExtra("contacts_from", PrivateContactDetailActivity.getContact(activity).isLocal);
                            activity.startActivityForResult(intentEdit, 1);
                            break;

                        case 2:
                            // With hasMove true, the contact id is recorded and RESULT_OK is set
                            // before finishing. With false, the screen finishes and the caller
                            // gets the default canceled result.
                            if (hasMove) {
                                PrivateContactDetailActivity.setContactId(activity, PrivateContactDetailActivity.getContact(activity).contactId);
                                Intent intentDelete = new Intent(activity, FriendActivity.class);
                                intentDelete.putExtra("group_id", PrivateContactDetailActivity.getGroupId(activity));
                                intentDelete.putExtra("contacts_update", PrivateContactDetailActivity.isContactUpdated(activity));
                                activity.setResult(Activity.RESULT_OK, intentDelete);
                            }

                            activity.finish();
                            break;
                    }
                }
                break;
        }
    }
}

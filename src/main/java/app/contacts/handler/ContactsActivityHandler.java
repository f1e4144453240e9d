/*
 * Handles messages for the contacts screen: it sends a broadcast, shows a contact lookup result,
 * or finishes a sync. In the last two cases it also clears the loading state and closes the
 * loading dialog if one is showing.
 */
package app.contacts.handler;

import android.os.Handler;
import android.os.Message;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsActivityHandler extends Handler {
    public final ContactsActivity activity;

    public ContactsActivityHandler(ContactsActivity activity) {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 819:
                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateMatchfriendData, activity);
                break;
            case 1092:
                ContactsActivity.setLoading(activity, false);
                // arg1 selects the outcome. A value of 1 opens the contact whose id is carried as
                // a Long in obj, and a null or non-Long obj throws. A value of 0 shows the
                // no-result view, and any other value does neither.
                if (msg.arg1 == 1) {
                    long friendId = ((Long)msg.obj).longValue();
                    ContactsActivity.openContact(activity, friendId);
                } else if (msg.arg1 == 0) {
                    ContactsActivity.showNoResult(activity);
                }

                if ((ContactsActivity.getLoadingDialog(activity) != null) && (ContactsActivity.getLoadingDialog(activity).isShowing())) {
                    ContactsActivity.getLoadingDialog(activity).dismiss();
                }

                if (!ContactsActivity.isVisibleMode(activity))
                    ContactsActivity.getAdapter(activity).notifyDataSetChanged();

                break;
            case 1365:
                // The loading flag is cleared before onSyncFinished runs, so that call already
                // sees loading as false.
                ContactsActivity.setLoading(activity, false);

                ContactsActivity.onSyncFinished(activity);
                if ((ContactsActivity.getLoadingDialog(activity) != null) && (ContactsActivity.getLoadingDialog(activity).isShowing()))
                    ContactsActivity.getLoadingDialog(activity).dismiss();
        }
    }
}

/*
 * Handles result messages for the hidden contacts editor on the looper of the thread that created
 * it. Codes 1365 and 1092 both clear the adapter's selection and close the progress dialog if it
 * is showing. 1092 also opens the contact whose id arrives in msg.obj, redraws the list and
 * broadcasts a private contact update, while 819 only broadcasts a match friend update.
 */
package app.contacts.handler;

import android.os.Handler;
import android.os.Message;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;

public class HiddenContactsHandler extends Handler {
	public final EditHiddenContactsActivity activity;

	public HiddenContactsHandler(EditHiddenContactsActivity _act) {
		super();
		this.activity=_act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1365:
			EditHiddenContactsActivity.getAdapter(activity).selectedItems.clear();
			EditHiddenContactsActivity.refreshAdapter(activity);
			// The null and isShowing checks let the message arrive safely when no dialog exists or
			// it is already closed.
			if (EditHiddenContactsActivity.getProgressDialog(activity) != null
					&& EditHiddenContactsActivity.getProgressDialog(activity).isShowing()) {
				EditHiddenContactsActivity.getProgressDialog(activity).dismiss();
			}
			break;
		case 1092:
			EditHiddenContactsActivity.getAdapter(activity).selectedItems.clear();
			// msg.obj must be a Long; a null obj throws on unboxing.
			long contactId = (Long) msg.obj;
			EditHiddenContactsActivity.openContact(activity, contactId);
			if (EditHiddenContactsActivity.getProgressDialog(activity) != null
					&& EditHiddenContactsActivity.getProgressDialog(activity).isShowing()) {
				EditHiddenContactsActivity.getProgressDialog(activity).dismiss();
			}
			EditHiddenContactsActivity.getAdapter(activity).notifyDataSetChanged();
			BroadcastActions.sendBroadcast(BroadcastActions.actionUpdatePrivateContactInfo, activity);
			break;
		case 819:
			BroadcastActions.sendBroadcast(
					BroadcastActions.actionUpdateMatchfriendData,activity);
			break;
		default:
			break;
		}
	}
}

/*
 * Refreshes the contacts list adapter when one of two broadcast actions arrives; any other action
 * is ignored.
 */
package app.contacts.handler;

import android.content.Intent;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsUpdateBroadcastReceiver extends android.content.BroadcastReceiver {
    public final ContactsActivity activity;

    public ContactsUpdateBroadcastReceiver(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(android.content.Context context, Intent intent) {
        // A message-driven update always redraws the list.
        if ("action_update_contactslist_from_message".equals(intent.getAction())) {
            ContactsActivity.getAdapter(activity).notifyDataSetChanged();
        } else if (BroadcastActions.actionUpdateBottomCount.equals(intent.getAction())) {
            // Owner id and name are copied to the adapter on every bottom-count update. The redraw
            // is skipped while the activity is refreshing or in visible mode, so the adapter still
            // holds the current values even when no redraw follows.
            ContactsActivity.getAdapter(activity).ownerId = activity.getOwnerId();
            ContactsActivity.getAdapter(activity).ownerName = activity.getOwnerName();
            if ((!ContactsActivity.isRefreshing(activity)) && (!ContactsActivity.isVisibleMode(activity))) {
                ContactsActivity.getAdapter(activity).notifyDataSetChanged();
            }
        }
    }
}

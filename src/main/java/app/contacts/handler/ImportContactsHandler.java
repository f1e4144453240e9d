/*
 * Handles the import screen's work on its looper by message code: 1 loads or refreshes the
 * contacts list, 2 finishes a successful import, and 3 finishes a failed one. Both result codes
 * close the loading dialog and finish the activity.
 */
package app.contacts.handler;

import android.database.Cursor;
import android.widget.Toast;

import app.broadcast.BroadcastActions;
import app.contact.data.SystemContactsAccess;
import app.contacts.adapter.ContactsAdapter;
import app.contacts.search.ContactSearchUtils;
import app.util.PhoneCallUtil;
import ws.cysano.im.ui.contacts.ImportContactsActivity;
import ws.cysano.sentry.R;

public class ImportContactsHandler extends android.os.Handler {
    public final ImportContactsActivity activity;

    public ImportContactsHandler(ImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 1:
                // On the first code-1 message the adapter is created with an unfiltered cursor and
                // becomes both the list's adapter and its scroll listener. Later code-1 messages
                // only redraw the list.
                if (ImportContactsActivity.getContactsAdapter(activity) == null) {
                    Cursor cursor = SystemContactsAccess.getContactsForImportCursor(activity, null);
                    ImportContactsActivity.setContactsAdapter(activity, new ContactsAdapter(activity, cursor, ImportContactsActivity.getListAdapter(activity), ImportContactsActivity.getAlphaBar(activity)));
                    ImportContactsActivity.getContactsListView(activity).setAdapter(ImportContactsActivity.getContactsAdapter(activity));
                    ImportContactsActivity.getContactsListView(activity).setOnScrollListener(ImportContactsActivity.getContactsAdapter(activity));
                } else {
                    ImportContactsActivity.getContactsAdapter(activity).notifyDataSetChanged();
                }
                return;
            case 2:
                ImportContactsActivity.dismissLoadingDialog(activity, ImportContactsActivity.getLoadingDialog(activity));
                // An arg2 of 1 reports that the originals were deleted, and a positive arg1 sends
                // the match-friend data broadcast.
                if (msg.arg2 == 1) Toast.makeText(activity, R.string.albums_original_deleted, Toast.LENGTH_SHORT).show();
                if (msg.arg1 > 0) BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateMatchfriendData, activity);
                // With no invite phones the activity finishes with null. Otherwise the phones are
                // passed back only for a third-party build that uses the SIM card.
                if ((ImportContactsActivity.getInvitePhones(activity) == null) || (ImportContactsActivity.getInvitePhones(activity).isEmpty())) {
                    ImportContactsActivity.finishWithInvitePhones(activity, null);
                    break;
                }
                if ((ContactSearchUtils.isThirdPartyBuild(activity)) && (PhoneCallUtil.useSimCard))
                    ImportContactsActivity.finishWithInvitePhones(activity, ImportContactsActivity.getInvitePhones(activity));
                else {
                    ImportContactsActivity.finishWithInvitePhones(activity, null);
                }
                break;
            case 3:
                // On the failure path the toast is a fixed English message, and no invite phones
                // are passed back.
                ImportContactsActivity.dismissLoadingDialog(activity, ImportContactsActivity.getLoadingDialog(activity));
                Toast.makeText(activity, "Convert failed!", Toast.LENGTH_SHORT).show();
                ImportContactsActivity.finishWithInvitePhones(activity, null);
        }
    }
}

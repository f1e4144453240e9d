package app.contacts.handler;

import android.database.Cursor;

import app.contact.data.SystemContactsAccess;
import app.contacts.adapter.ContactCursorAdapter2;
import app.util.DateTextUtil;
import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsActivityFilterQueryProvider implements android.widget.FilterQueryProvider {
    public final ContactsActivity activity;

    public ContactsActivityFilterQueryProvider(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        String selection;
        // Blank or whitespace-only input gives a null selection. The check trims, but the query
        // uses the untrimmed text, so " an" becomes like '% an%'.
        if (!DateTextUtil.isEmpty(constraint.toString().trim())) {
            // Single quotes are doubled so the keyword stays inside the SQL literal
            selection = "display_name like '%" + constraint.toString().replace("'", "''") + "%'";
        } else {
            selection = null;
        }

        final Cursor cursor = SystemContactsAccess.getContactDisplayDataCursor(activity, selection);
        // The adapter may not exist yet; the cursor is returned to the filter either way. The
        // filter runs this off the UI thread, so the alphabet bar's index is rebuilt on it.
        final ContactCursorAdapter2 adapter = ContactsActivity.getContactsAdapter(activity);
        if (adapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateCursor(cursor);
                }
            });
        }

        return cursor;
    }
}

/*
 * Builds a display-name filter from typed text, fetches a matching contacts cursor, and hands it
 * both to the select-contact adapter and back to the filter framework.
 */
package app.contacts.handler;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.FilterQueryProvider;

import app.contact.data.SystemContactsAccess;
import app.util.DateTextUtil;
import ws.cysano.im.ui.contacts.SelectContactActivity;

/**
 * Provider for contact filter query.
 */
public class ContactFilterQueryProvider implements FilterQueryProvider {
    public final SelectContactActivity activity;

    public ContactFilterQueryProvider(SelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        String selection = null;
        // Blank or whitespace-only text leaves the selection null, so no name clause is sent; the
        // match itself uses the untrimmed text, so " ann " keeps its spaces.
        if (!DateTextUtil.isEmpty(constraint.toString().trim())) {
            // Quotes are doubled so the typed text stays inside the SQL literal
            selection = ContactsContract.Contacts.DISPLAY_NAME + " like '%" + constraint.toString().replace("'", "''") + "%'";
        }
        Cursor contactRawAndPhoneNumberCursor = SystemContactsAccess.getEmailInviteDataCursor(activity, selection);

        // The adapter may not exist yet; then the cursor is only returned.
        if (SelectContactActivity.getContactsAdapter(activity) != null) {
            SelectContactActivity.getContactsAdapter(activity).updateCursor(contactRawAndPhoneNumberCursor);
        }
        return contactRawAndPhoneNumberCursor;
    }
}

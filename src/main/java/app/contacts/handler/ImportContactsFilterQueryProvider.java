/*
 * Runs the import screen's search query. It builds a display_name LIKE selection from the keyword,
 * fetches the matching system contacts, passes the cursor to the contacts adapter when one exists,
 * and returns the same cursor to the filter.
 */
package app.contacts.handler;

import android.database.Cursor;

import app.contact.data.SystemContactsAccess;
import app.util.DateTextUtil;
import ws.cysano.im.ui.contacts.ImportContactsActivity;

public class ImportContactsFilterQueryProvider implements android.widget.FilterQueryProvider {
    /**
     * The watcher is held only to reach the import activity through its activity field.
     */
    public final ImportContactsSearchTextWatcher adapterHolder;

    public ImportContactsFilterQueryProvider(ImportContactsSearchTextWatcher adapterHolder) {
        this.adapterHolder = adapterHolder;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // A blank keyword leaves the selection null, so all import contacts are queried. Example:
        // O'Neil becomes display_name like '%O''Neil%'.
        String selection = null;
        if (!DateTextUtil.isEmpty(constraint.toString().trim())) {
            // Single quotes are doubled so the keyword stays inside the SQL literal
            selection = "display_name like '%" + constraint.toString().replace("'", "''") + "%'";
        }

        Cursor cursor = SystemContactsAccess.getContactsForImportCursor(adapterHolder.activity, selection);
        if (ImportContactsActivity.getContactsAdapter(adapterHolder.activity) != null) {
            ImportContactsActivity.getContactsAdapter(adapterHolder.activity).updateCursor(cursor);
        }

        return cursor;
    }
}

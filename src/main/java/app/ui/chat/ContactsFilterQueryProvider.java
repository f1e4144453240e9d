/*
 * Supplies the filter cursor for the chat contacts search adapter. runQuery builds a display-name
 * LIKE clause from the typed text and fetches system contact rows with it. It also pushes the new
 * cursor into the search adapter when one exists, then returns it to the filter.
 */
package app.ui.chat;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.FilterQueryProvider;

import app.contact.data.SystemContactsAccess;
import app.util.StringUtil;

import ws.cysano.im.ui.chat.ChatContactsActivity;

public class ContactsFilterQueryProvider implements FilterQueryProvider {

	public final ChatContactsActivity activity;

	public ContactsFilterQueryProvider(ChatContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		String selection = null;
		final String trim = constraint.toString().trim();
		// Blank or whitespace-only text leaves selection null, so no name condition is built.
		// Typing O'Neil yields the clause like '%O''Neil%'.
		if (!StringUtil.isEmpty(trim)) {
			// single quotes are doubled so the search text stays inside the SQL string literal
			selection = Phone.DISPLAY_NAME + " like " + "'%" + constraint.toString().replace("'", "''") + "%'";
		}
		Cursor cur;
		cur = SystemContactsAccess.getContactDisplayDataCursor(activity, selection);
		if (ChatContactsActivity.getSearchCursorAdapter(activity) != null) {
			ChatContactsActivity.getSearchCursorAdapter(activity).updateCursor(cur);
		}
		return cur;
	}

}

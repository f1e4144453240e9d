/*
 * Supplies filter cursors for the invite contact list. The typed text becomes a display_name LIKE
 * clause, the system contacts are queried with it, and the new cursor is also handed to the
 * activity's cursor adapter when one exists.
 */
package app.contacts.handler;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import app.contact.data.SystemContactsAccess;
import app.util.DateTextUtil;
import ws.cysano.im.ui.contacts.SelectPhoneActivity;

public class ContactSearchProvider implements FilterQueryProvider {
	public final SelectPhoneActivity activity;

	public ContactSearchProvider(SelectPhoneActivity _act) {
		this.activity=_act;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		Cursor cur = null;
		String key = constraint.toString().trim();
		String anotherQuery = null;
		// A blank constraint leaves the clause null, so no name condition is passed to the query.
		if (!DateTextUtil.isEmpty(key)) {
			// single quotes are doubled so the typed text stays inside the SQL literal
			anotherQuery = "display_name like '%" + constraint.toString().replace("'", "''") + "%'";
		}
		cur = SystemContactsAccess.getPhoneInviteDataCursor(activity, anotherQuery);
		if (SelectPhoneActivity.getCursorAdapter(activity) != null) {
//			后台线程异步更新数据
			SelectPhoneActivity.getCursorAdapter(activity).updateCursor(cur);
		}
		return cur;
	}
}

package app.contacts.adapter;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

import app.util.AvatarLoader;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;

/**
 * The device contacts to import, from a cursor: the contact list's cursor adapter
 * (ContactCursorAdapter2), under the name the import screen uses.
 */
public class ContactsAdapter extends ContactCursorAdapter2 {

	/** The contacts picked for import: row id to the email shown in the row. */
	public final HashMap<Long, String> selectedEmails = new HashMap<Long, String>();

	public ContactsAdapter(Context context, Cursor cursor, AvatarLoader photoLoader, QuickAlphabeticBar bar) {
		super(context, cursor, photoLoader, bar);
	}
}

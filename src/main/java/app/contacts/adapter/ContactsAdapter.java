package app.contacts.adapter;

import android.content.Context;
import android.database.Cursor;

import app.util.AvatarLoader;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;

/**
 * The device contacts to import, from a cursor: the contact list's cursor adapter
 * (ContactCursorAdapter2), under the name the import screen uses.
 */
public class ContactsAdapter extends ContactCursorAdapter2 {

	public ContactsAdapter(Context context, Cursor cursor, AvatarLoader photoLoader, QuickAlphabeticBar bar) {
		super(context, cursor, photoLoader, bar);
	}
}

package app.contacts.adapter;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

import app.util.AvatarLoader;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;

/**
 * The device contacts to import, from a cursor: the picking cursor adapter (ContactCursorAdapter,
 * rows with the address and a check mark, as the import screen's click listener reads them), under
 * the name the import screen uses.
 */
public class ContactsAdapter extends ContactCursorAdapter {

	/** The contacts picked for import: row id to the email shown in the row (the rows' checks). */
	public final HashMap<Long, String> selectedEmails = selectedNumbers;

	public ContactsAdapter(Context context, Cursor cursor, AvatarLoader photoLoader, QuickAlphabeticBar bar) {
		super(context, cursor, photoLoader, bar);
	}
}

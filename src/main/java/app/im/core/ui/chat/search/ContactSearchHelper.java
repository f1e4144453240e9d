package app.im.core.ui.chat.search;

import java.util.ArrayList;
import java.util.Locale;

import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import ws.cysano.im.ui.chat.nativechat.ChooseAllContactsActivity;

/**
 * Finds the phone contacts (item types 2 and 3) among the chooser's items whose name, sort key or
 * number contains the query.
 */
public class ContactSearchHelper {

	/** Appends the matching items to result, in the order of all, and returns how many. */
	public static int searchContacts(ArrayList<ChooseAllContactsActivity.ContactListItem> result, String query,
			ArrayList<ChooseAllContactsActivity.ContactListItem> all) {
		if (query == null || all == null) {
			return 0;
		}
		String upper = query.trim().toUpperCase(Locale.US);
		if (upper.length() == 0) {
			return 0;
		}
		int count = 0;
		for (ChooseAllContactsActivity.ContactListItem item : all) {
			if (item == null || item.group == null || (item.itemType != 2 && item.itemType != 3)) {
				continue;
			}
			if (matches(item.group, upper)) {
				result.add(item);
				count++;
			}
		}
		return count;
	}

	private static boolean matches(Contact contact, String upper) {
		if (contains(contact.displayName, upper) || contains(contact.sortKey, upper)) {
			return true;
		}
		if (contact.numbers != null) {
			for (ContactPhone phone : contact.numbers) {
				if (phone != null && contains(phone.number, upper)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean contains(String text, String upper) {
		return text != null && text.toUpperCase(Locale.US).contains(upper);
	}
}

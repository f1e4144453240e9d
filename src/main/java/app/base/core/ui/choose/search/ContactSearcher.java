package app.base.core.ui.choose.search;

import java.util.ArrayList;
import java.util.Locale;

import app.choose.list.ChooseItem.ContactItem;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;

/**
 * The contact search of the choose lists: a contact row matches when its name, its sort key
 * (pinyin), the initials of its sort key's words or one of its numbers holds the query. Rows
 * without a contact (friends, groups) are not searched here.
 */
public class ContactSearcher {

	/** Appends the matching contact rows of items to result, in order; returns how many. */
	public static int search(ArrayList<ContactItem> result, String query, ArrayList<ContactItem> items) {
		if (query == null || items == null) {
			return 0;
		}
		String upper = query.trim().toUpperCase(Locale.ROOT);
		int count = 0;
		for (ContactItem item : items) {
			if (item != null && item.contact != null && matches(item.contact, upper)) {
				result.add(item);
				count++;
			}
		}
		return count;
	}

	/** The same as {@link #search(ArrayList, String, ArrayList)}. */
	public static int searchContacts(ArrayList<ContactItem> result, String query, ArrayList<ContactItem> items) {
		return search(result, query, items);
	}

	private static boolean matches(Contact contact, String query) {
		if (query.length() == 0) {
			return true;
		}
		if (contains(contact.displayName, query) || contains(contact.name, query)
				|| contains(contact.sortKey, query) || initialsMatch(contact.sortKey, query)) {
			return true;
		}
		if (contact.numbers != null) {
			for (ContactPhone phone : contact.numbers) {
				if (phone != null && phone.number != null && phone.number.contains(query)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean contains(String text, String query) {
		return text != null && text.toUpperCase(Locale.ROOT).contains(query);
	}

	/** "ZS" matches the sort key "ZHANG SAN". */
	private static boolean initialsMatch(String sortKey, String query) {
		if (sortKey == null) {
			return false;
		}
		String[] words = sortKey.trim().split("\\s+");
		if (words.length < query.length()) {
			return false;
		}
		for (int i = 0; i < query.length(); i++) {
			if (words[i].length() == 0 || Character.toUpperCase(words[i].charAt(0)) != query.charAt(i)) {
				return false;
			}
		}
		return true;
	}
}

package app.base.core.ui.friends.helper;

import android.content.Context;

import app.telvivex.db.ChatGroupDao;
import app.util.PhoneNumberFormatter;
import ws.cysano.im.model.messages.ChatGroup;

/**
 * Keeps a private contact's chat sessions (type 9, one a number, keyed by the number's digits)
 * with the contact when the contact is saved, moved or edited, or drops them when the number
 * leaves it. Each number is handled for the account (authority) given.
 */
public class ContactNumberSaver {

	/** The number as private sessions are keyed: its digits (and a leading '+'). */
	public static String normalize(String number) {
		return PhoneNumberFormatter.digitsOnly(number);
	}

	/** The number's session, if there is one, now belongs to the contact. */
	public void saveNumber(Context context, String number, int authorityId, long contactId) {
		int id = ChatGroupDao.findGroupId(normalize(number), authorityId);
		if (id > 0) {
			ChatGroupDao.updateGroupField(context, id, String.valueOf(contactId), "groupOwnerId");
		}
	}

	/** The same as {@link #saveNumber}: the contact is saved to the device. */
	public void saveToLocal(Context context, String number, int authorityId, long contactId) {
		saveNumber(context, number, authorityId, contactId);
	}

	/** The same as {@link #saveNumber}: the contact is saved to the account. */
	public void saveToAccount(Context context, String number, int authorityId, long contactId) {
		saveNumber(context, number, authorityId, contactId);
	}

	/** The same as {@link #saveNumber}: the number's session follows the contact's new record. */
	public void replaceNumber(Context context, String number, int authorityId, long contactId) {
		saveNumber(context, number, authorityId, contactId);
	}

	/** The same as {@link #saveNumber}, while the account's data is moved. */
	public void saveContactNumber(Context context, String number, int authorityId, long contactId) {
		saveNumber(context, number, authorityId, contactId);
	}

	/** The number's session of this contact is deleted. */
	public void removeNumber(Context context, String number, int authorityId, long contactId) {
		int id = ChatGroupDao.findGroupId(normalize(number), authorityId);
		if (id <= 0) {
			return;
		}
		ChatGroup group = ChatGroupDao.getGroupById(context, id);
		if (group != null && String.valueOf(contactId).equals(group.groupOwnerId)) {
			ChatGroupDao.deleteChatGroup(id, context);
		}
	}
}

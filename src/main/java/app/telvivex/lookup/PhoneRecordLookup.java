package app.telvivex.lookup;

import app.contact.data.SystemContactsAccess;
import app.core.AppState;
import app.telvivex.record.PhoneRecord;
import app.util.DateTextUtil;

/**
 * Makes the blocked-number record (list 2) for a number, named after the phone contact that has
 * it.
 */
public class PhoneRecordLookup {

	/** The record, or null for an empty number. */
	public PhoneRecord findRecord(String countryCode, String number) {
		if (DateTextUtil.isEmpty(number)) {
			return null;
		}
		PhoneRecord record = new PhoneRecord();
		record.type = 2;
		record.status = 1;
		record.countryCode = countryCode;
		record.fullNumber = number;
		String name = SystemContactsAccess.getDisplayNameByPhoneNumber(AppState.getInstance().getContext(), number);
		record.name = name == null ? "" : name;
		return record;
	}
}

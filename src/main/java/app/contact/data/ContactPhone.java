package app.contact.data;

import java.io.Serializable;

/**
 * One detail row of a contact: a phone number, or an email, IM, event or address reusing the same
 * shape. type is the kind of row (0 phone, 1 email, 2 IM, 3 address, 4 note, 5 event), subType
 * the provider's label code and number the row's text.
 */
public class ContactPhone implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public int subType;
	public String number;
	/** The encoded parts of a private contact's number (full digits, then local digits). */
	public String encryptedValue;
	/** The row's label as shown. */
	public String displayName;

	public ContactPhone() {
	}

	public ContactPhone(int type, int subType, String number) {
		this.type = type;
		this.subType = subType;
		this.number = number;
	}
}

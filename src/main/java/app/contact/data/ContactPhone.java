package app.contact.data;

import java.io.Serializable;

/**
 * One detail row of a contact: a phone number, or an email, IM, event or address reusing the same
 * shape. type is the kind of row (0 phone, 1 email, 2 IM, 3 address, 4 note, 5 event), subType
 * the provider's label code. The callers read the kind, the label and the text under several
 * names; the constructor fills each of them.
 */
public class ContactPhone implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	/** The kind, as the detail screens name it. */
	public int itemType;
	public int category;
	public int subType;
	/** The label code, as the detail and vcard screens name it. */
	public int labelType;
	public int labelId;
	public int label;
	public int index;
	public int typeId;
	public String number;
	/** The text of the row, as the readers of numbers name it. */
	public String value;
	public String data;
	public String phoneNumber;
	public String address;
	public String encryptedValue;
	/** The encoded parts of a private contact's number (full digits, then local digits). */
	public String displayName;

	public ContactPhone() {
	}

	public ContactPhone(int type, int subType, String number) {
		this.type = type;
		this.itemType = type;
		this.category = type;
		this.subType = subType;
		this.labelType = subType;
		this.labelId = subType;
		this.label = subType;
		this.index = subType;
		this.typeId = subType;
		this.number = number;
		this.value = number;
		this.data = number;
		this.phoneNumber = number;
		this.address = number;
	}
}

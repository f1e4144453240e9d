package app.contact.data;

import java.io.Serializable;

/** The structured name of a contact. */
public class ContactName implements Serializable {

	private static final long serialVersionUID = 1L;

	public String givenName = "";
	public String middleName = "";
	public String familyName = "";
	public String prefix = "";
	public String suffix = "";
	/** The whole name as shown (the edit screen sets it with the contact's displayName). */
	public String displayName = "";
}

package app.common.base.data.contacts;

import app.contact.data.Contact;

/**
 * A contact as the dialer lists it: a Contact (name, sort key, photo, phones) with the initial
 * its row is indexed under.
 */
public class ContactInfo extends Contact {

	private static final long serialVersionUID = 1L;

	public String initial;
}

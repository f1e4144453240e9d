package app.contact.data;

import java.io.Serializable;

/**
 * A postal address of a contact: its label code (type), the formatted text (data; label as the
 * add screen names it) and the parts the provider stores.
 */
public class NumberRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public int labelId;
	public String data;
	public String label;
	public String value;
	public String country;
	public String region;
	public String city;
	public String street;
	public String postcode;
}

package app.ui.adapters;

import android.content.Context;

import java.util.List;

import app.contact.data.ContactPhone;

/**
 * The numbers of a contact to invite one of: the same list as PhoneNumberAdapter, under the name
 * InviteKexinActivity uses.
 */
public class InviteNumberAdapter extends PhoneNumberAdapter {

	public InviteNumberAdapter(List<ContactPhone> numbers, Context context) {
		super(numbers, context);
	}
}

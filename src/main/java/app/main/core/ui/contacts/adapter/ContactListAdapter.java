package app.main.core.ui.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.contact.data.ContactDetails;
import app.contact.data.ContactPhone;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

/**
 * Contacts found by a search, to pick from (row layout select_contacts_item, as the contact
 * cursor list): the name tagged with the contact's id, its first number (or address), and an
 * unchecked mark. Each row's views are kept in an {@link ItemHolder}, the row's tag.
 */
public class ContactListAdapter extends BaseAdapter {

	/** A contact row's views and the contact and number it shows. */
	public static class ItemHolder {
		public long contactId;
		public String phoneNumber;
		public TextView nameView;
		public TextView numberView;
		public ImageView checkView;
		/** Shown while an invite to the number is being sent. */
		public View progressView;
		/** Shown once the number has been invited. */
		public View invitedView;
	}

	public final Context context;
	public List<ContactDetails> contacts = new ArrayList<ContactDetails>();
	public final HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
	/** The checked rows: position to the address picked there. */
	public final HashMap<Integer, String> checkedPositions = new HashMap<Integer, String>();

	public ContactListAdapter(Context context, List<ContactDetails> contacts, QuickAlphabeticBar bar) {
		this.context = context;
		setData(contacts, bar);
	}

	public void setData(List<ContactDetails> contacts, QuickAlphabeticBar bar) {
		this.contacts = contacts == null ? new ArrayList<ContactDetails>() : new ArrayList<ContactDetails>(contacts);
		alphaIndex.clear();
		for (int i = 0; i < this.contacts.size(); i++) {
			String key = initial(this.contacts.get(i).displayName);
			if (!alphaIndex.containsKey(key)) {
				alphaIndex.put(key, i);
			}
		}
		if (bar != null) {
			bar.setAlphaIndexer(alphaIndex);
		}
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public ContactDetails getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_contacts_item, parent, false);
			holder = new ItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.select_contacts_item_name_textView);
			holder.numberView = (TextView) convertView.findViewById(R.id.select_contacts_item_email_textView);
			holder.checkView = (ImageView) convertView.findViewById(R.id.select_contacts_item_select_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		ContactDetails contact = getItem(position);
		holder.contactId = contact.contactId;
		holder.phoneNumber = firstValue(contact);
		holder.nameView.setText(contact.displayName);
		holder.nameView.setTag(Long.valueOf(contact.contactId));
		holder.numberView.setText(holder.phoneNumber);
		boolean checked = checkedPositions.containsKey(position);
		holder.checkView.setTag(Boolean.valueOf(checked));
		holder.checkView.setBackgroundResource(checked ? R.drawable.circle_check_on : R.drawable.circle_check);
		return convertView;
	}

	private static String firstValue(ContactDetails contact) {
		List<ContactPhone> values = contact.numbers != null && !contact.numbers.isEmpty() ? contact.numbers : contact.emails;
		if (values == null || values.isEmpty()) {
			return "";
		}
		ContactPhone first = values.get(0);
		return first.number;
	}

	static String initial(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}

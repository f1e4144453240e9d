package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.util.ImageLoader;
import ws.cysano.sentry.R;

/**
 * The hidden (private) contacts to pick for moving or deleting: picture, name, first number and a
 * check circle. selectedItems maps each checked position to its contact id; at most
 * MAX_SELECTED rows are checked, and while that many are, the others are dimmed.
 */
public class HiddenContactsAdapter extends BaseAdapter {
	public static final int MAX_SELECTED = 5;

	public final Context context;
	public final ContactList contacts;
	public final HashMap<Integer, Long> selectedItems = new HashMap<Integer, Long>();
	public final ImageLoader photoLoader;

	/** The views of a row; the row's tag. */
	public static class ViewHolder {
		public ImageView photoView;
		public TextView nameView;
		public TextView numberView;
		public ImageView checkView;
		public long contactId;
	}

	public HiddenContactsAdapter(Context context, ContactList contacts) {
		this.context = context;
		this.contacts = contacts == null ? new ContactList() : contacts;
		photoLoader = new ImageLoader(context, R.drawable.friend);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Contact getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_contacts_item, parent, false);
			convertView.findViewById(R.id.select_contacts_item_top_relative).setVisibility(View.GONE);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.select_contacts_item_head_imageView);
			holder.nameView = (TextView) convertView.findViewById(R.id.select_contacts_item_name_textView);
			holder.numberView = (TextView) convertView.findViewById(R.id.select_contacts_item_email_textView);
			holder.checkView = (ImageView) convertView.findViewById(R.id.select_contacts_item_select_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact contact = getItem(position);
		holder.contactId = contact.contactId;
		holder.nameView.setText(contact.displayName);
		holder.numberView.setText(contact.numbers == null || contact.numbers.isEmpty() ? "" : contact.numbers.get(0).number);
		photoLoader.loadImageFromCache(holder.photoView, contact);
		boolean selected = selectedItems.containsKey(position);
		holder.checkView.setBackgroundResource(selected ? R.drawable.circle_check_on : R.drawable.circle_check);
		convertView.setAlpha(selected || selectedItems.size() < MAX_SELECTED ? 1f : 0.5f);
		return convertView;
	}
}

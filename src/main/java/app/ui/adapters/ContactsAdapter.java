package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.contact.data.Contact;
import app.core.call.CallRecord;
import app.util.AvatarLoader;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

/**
 * A list of contacts (row layout contacts_item): the name under its initial, the photo, and the
 * contact's calls and messages counts with their call and message buttons (tagged with the row's
 * position, for the click listener). The initials index the alphabet bar. Photos load only while
 * the list is not flung.
 */
public class ContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	public final Context context;
	public List<Contact> contacts = new ArrayList<Contact>();
	/** The calls of each contact, by contact id. */
	public HashMap<Long, List<CallRecord>> callRecordsByContact;
	/** The contacts with messages, each with its message count in version. */
	public List<Contact> contactsWithCounts;
	public AvatarLoader photoLoader;
	public boolean visibleMode;
	/** The account the list belongs to (set when the bottom counts change). */
	public long ownerId;
	public String ownerName;
	public final HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
	private final View.OnClickListener clickListener;

	public ContactsAdapter(Context context, List<Contact> contacts, QuickAlphabeticBar bar, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		this.photoLoader = new AvatarLoader(context, R.drawable.contact_friend_bg);
		show(contacts, bar);
	}

	public void setPhotoLoader(AvatarLoader photoLoader) {
		this.photoLoader = photoLoader;
	}

	public void setContacts(List<Contact> contacts, QuickAlphabeticBar bar, boolean visibleMode) {
		this.visibleMode = visibleMode;
		show(contacts, bar);
	}

	public void refreshContacts(List<Contact> contacts, QuickAlphabeticBar bar) {
		show(contacts, bar);
	}

	public void updateData(List<Contact> contacts, QuickAlphabeticBar bar, boolean visibleMode) {
		setContacts(contacts, bar, visibleMode);
	}

	/** Shows a search result: the list, without touching the alphabet bar. */
	public void updateData(List<Contact> contacts, boolean visibleMode) {
		this.visibleMode = visibleMode;
		show(contacts, null);
	}

	public void setFilteredContacts(List<Contact> contacts, boolean visibleMode) {
		updateData(contacts, visibleMode);
	}

	private void show(List<Contact> contacts, QuickAlphabeticBar bar) {
		this.contacts = contacts == null ? new ArrayList<Contact>() : new ArrayList<Contact>(contacts);
		alphaIndex.clear();
		for (int i = 0; i < this.contacts.size(); i++) {
			String key = initial(this.contacts.get(i));
			if (!alphaIndex.containsKey(key)) {
				alphaIndex.put(key, i);
			}
		}
		if (bar != null) {
			bar.setAlphaIndexer(alphaIndex);
		}
		notifyDataSetChanged();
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
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.contacts_item, parent, false);
		Contact contact = getItem(position);
		((TextView) view.findViewById(R.id.contacts_item_name1_textView)).setText(contact.getDisplayName(context));
		String initial = initial(contact);
		TextView section = (TextView) view.findViewById(R.id.contacts_item_top_textView);
		section.setText(initial);
		section.setVisibility(position == 0 || !initial.equals(initial(getItem(position - 1))) ? View.VISIBLE : View.GONE);
		photoLoader.load((ImageView) view.findViewById(R.id.contacts_item_imageView), contact.photoId);
		List<CallRecord> calls = callRecordsByContact == null ? null : callRecordsByContact.get(contact.contactId);
		showCount((TextView) view.findViewById(R.id.contacts_item_callcount_textview), calls == null ? 0 : calls.size());
		showCount((TextView) view.findViewById(R.id.contacts_item_messagecount_textview), messageCount(contact));
		for (int id : new int[]{R.id.contacts_item_call_imageView, R.id.contacts_item_message_imageView}) {
			View button = view.findViewById(id);
			button.setTag(Integer.valueOf(position));
			button.setOnClickListener(clickListener);
		}
		return view;
	}

	private int messageCount(Contact contact) {
		if (contactsWithCounts != null) {
			for (Contact c : contactsWithCounts) {
				if (c.contactId == contact.contactId) {
					return c.version;
				}
			}
		}
		return 0;
	}

	private static void showCount(TextView view, int count) {
		view.setText(String.valueOf(count));
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** The contact's initial as the alphabet bar indexes it: A to Z, or "#". */
	static String initial(Contact contact) {
		String key = contact.sortKey != null && contact.sortKey.length() > 0 ? contact.sortKey : contact.displayName;
		if (key == null || key.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(key.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			photoLoader.pause();
		} else {
			photoLoader.resume();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

package app.choose.list;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.contact.data.Contact;
import app.contacts.search.ContactSearchUtils;
import app.group.session.ChatGroup2;
import app.util.AvatarLoader;
import app.util.DateTextUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

/**
 * Check list of contacts to pick from (the SMS invite list): one row per ContactItem, checked
 * rows kept in a map keyed by position. Contacts of type 2 come first, those of type 3 start at
 * indexStart, where the alphabet index begins.
 */
public class ChooseItem extends BaseAdapter {

	/** One row of a choose list: a friend, a group or one phone number of a contact. */
	public static class ContactItem {
		public Contact contact;
		public Friend friend;
		public ChatGroup2 group;
		public ChatGroup2 chatGroup;
		public int id;
		public int type;
		public int itemType;
		public int position;
		public int index;
	}

	public final Activity activity;
	public ArrayList<ContactItem> items;
	private ArrayList<ContactItem> allItems;
	public int indexStart;
	public HashMap<Integer, Integer> checkedMap = new HashMap<Integer, Integer>();
	public HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
	public AvatarLoader imageLoader;
	public String searchText = "";
	public boolean searching;
	public View.OnClickListener checkListener = new ItemCheckListener(this);

	public ChooseItem(Activity activity, ArrayList<ContactItem> items, int indexStart, QuickAlphabeticBar alphaBar) {
		this.activity = activity;
		this.items = items;
		this.allItems = items;
		this.indexStart = indexStart;
		imageLoader = new AvatarLoader(activity, R.drawable.contact_friend_bg);
		buildAlphaIndex(alphaBar);
	}

	public static boolean isChecked(ChooseItem picker, int position) {
		return picker.checkedMap.containsKey(position);
	}

	public static void setChecked(ChooseItem picker, ImageView view, boolean checked) {
		view.setImageResource(checked ? R.drawable.sms_invite_friend_select : R.drawable.null_bg);
	}

	public static HashMap<Integer, Integer> getCheckedMap(ChooseItem picker) {
		return picker.checkedMap;
	}

	public void pause() {
		imageLoader.pause();
	}

	public void resume() {
		imageLoader.resume();
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * Shows another list (a search result when searching); the checks stay, as they are keyed by
	 * the items' own positions.
	 */
	public void updateItems(ArrayList<ContactItem> list, int indexStart, QuickAlphabeticBar alphaBar, boolean searching) {
		this.items = list;
		if (!searching) {
			this.allItems = list;
		}
		this.indexStart = indexStart;
		this.searching = searching;
		alphaIndex.clear();
		buildAlphaIndex(alphaBar);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return checkedMap.size();
	}

	/** The checked items of the whole list, in list order, whatever is shown now. */
	public ArrayList<ContactItem> getSelectedItems() {
		ArrayList<ContactItem> selected = new ArrayList<ContactItem>();
		if (allItems == null) {
			return selected;
		}
		for (ContactItem item : allItems) {
			if (item != null && checkedMap.containsKey(item.position)) {
				selected.add(item);
			}
		}
		return selected;
	}

	public final void buildAlphaIndex(QuickAlphabeticBar alphaBar) {
		if (alphaBar == null || items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			ContactItem item = items.get(i);
			if (item != null && item.contact != null && item.position >= indexStart) {
				String key = ContactSearchUtils.getIndexKey(item.contact.sortKey);
				if (!alphaIndex.containsKey(key)) {
					alphaIndex.put(key, i);
				}
			}
		}
		alphaBar.setAlphaIndexer(alphaIndex);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null || position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.choose_friend_adapter_item, null);
			holder = new Holder();
			holder.nameText = (TextView) view.findViewById(R.id.choose_friend_item_friend_name_textview);
			holder.headImage = (ImageView) view.findViewById(R.id.choose_friend_item_head_imageView);
			holder.categoryBar = (RelativeLayout) view.findViewById(R.id.item_category_bar);
			holder.categoryText = (TextView) view.findViewById(R.id.item_category_textView);
			holder.rightLayout = (RelativeLayout) view.findViewById(R.id.group_add_member_item_right_relativelayout);
			holder.checkImage = (ImageView) view.findViewById(R.id.group_add_member_item_iv);
			holder.itemLayout = (RelativeLayout) view.findViewById(R.id.choose_friend_item_relativelayout);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		ContactItem item = (ContactItem) getItem(position);
		if (item == null || item.contact == null) {
			return view;
		}
		Contact contact = item.contact;
		boolean firstOfSection = position == 0
				|| ((ContactItem) getItem(position - 1)).itemType != item.itemType;
		if (firstOfSection && !searching) {
			holder.categoryBar.setVisibility(View.VISIBLE);
			holder.categoryText.setText(item.itemType == 2 ? R.string.contacts_hidden_contacts : R.string.pull_in_contacts_visible);
		} else {
			holder.categoryBar.setVisibility(View.GONE);
		}
		imageLoader.load(holder.headImage, contact.photoId);
		setHighlightedText(holder.nameText, contact.displayName);
		holder.rightLayout.setVisibility(View.VISIBLE);
		// The check image carries the item's position, which ItemCheckListener toggles.
		holder.checkImage.setTag(item.position);
		setChecked(this, holder.checkImage, checkedMap.containsKey(item.position));
		holder.itemLayout.setOnClickListener(checkListener);
		return view;
	}

	public final void setHighlightedText(TextView view, String text) {
		if (text == null || DateTextUtil.isEmpty(searchText)) {
			view.setText(text);
			return;
		}
		int start = text.toLowerCase().indexOf(searchText.toLowerCase());
		SpannableString s = new SpannableString(text);
		if (start != -1) {
			s.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_3095fc)), start,
					start + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(s);
	}

	public static class Holder {
		public RelativeLayout itemLayout;
		public RelativeLayout rightLayout;
		public RelativeLayout categoryBar;
		public TextView categoryText;
		public TextView nameText;
		public ImageView headImage;
		public ImageView checkImage;
	}
}

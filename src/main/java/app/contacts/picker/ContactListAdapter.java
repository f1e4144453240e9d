/*
 * Feeds a list of ContactInfo rows into an Android list, drawing each row either as a section
 * label or as a contact entry with avatar, name and an optional delete button. setItems or
 * updateItems replace the data, then rebuild alphaIndex and hand it to the QuickAlphabeticBar so
 * the bar can jump to sections. getView fills in each contact's name and avatar only when the row
 * is drawn, using the friends list held by AppState, and writes displayName and state back into
 * the ContactInfo. So an index built before rows are drawn covers only items whose displayName was
 * already set.
 */
package app.contacts.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.contacts.search.ContactSearchUtils;
import app.core.AppState;
import app.group.ContactInfo;
import app.telvivex.db.ContactUtils;
import app.util.DateTextUtil;
import app.util.FriendPhotoLoader;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.DetailImageView;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView;
import ws.cysano.sentry.R;

public class ContactListAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<ContactInfo> items;
	public LayoutInflater inflater;
	/**
	 * Holds the views of the row most recently bound; getView reassigns it on every call, so it
	 * only means something inside that call.
	 */
	public ContactListHolder holder;
	public SwipeMenuListView listView;
	/**
	 * Maps an index key to the position of the first item with that key; it is cleared and rebuilt
	 * by setItems and updateItems.
	 */
	public HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
	public QuickAlphabeticBar alphaBar;
	public FriendPhotoLoader avatarLoader;
	/**
	 * When true, getView switches the delete button to VISIBLE on contact rows; when false it
	 * leaves the button's visibility as it was.
	 */
	public boolean checkable = false;
	public View.OnClickListener checkClickListener;

	/**
	 * Copies contacts into the existing items list rather than replacing it; null or empty input
	 * leaves the adapter empty. The index is cleared first because buildAlphaIndex only adds keys
	 * that are not already present.
	 */
	public void setItems(ArrayList<ContactInfo> contacts) {
		if (!items.isEmpty()) {
			items.clear();
		}
		if (contacts != null && !contacts.isEmpty()) {
			items.addAll(contacts);
		}
		alphaIndex.clear();
		buildAlphaIndex(alphaBar);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ContactListHolder();
			convertView = inflater.inflate(R.layout.add_delete_group_member_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.group_delete_member_item_textview);
			holder.avatarView = (DetailImageView) convertView.findViewById(R.id.head_icon);
			holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_button);
			holder.alphaView = (TextView) convertView.findViewById(R.id.item_alpha_textView);
			holder.detailView = (RelativeLayout) convertView.findViewById(R.id.detail);
			convertView.setTag(holder);
		} else {
			holder = (ContactListHolder) convertView.getTag();
		}
		final ContactInfo item = getItem(position);
		// A non-empty remark marks the row as a section label: only the alpha text is shown, and
		// no contact fields, avatar or listener are bound.
		if (!DateTextUtil.isEmpty(item.remark)) {
			holder.detailView.setVisibility(View.GONE);
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(item.remark);
		} else {
			holder.alphaView.setVisibility(View.GONE);
			holder.detailView.setVisibility(View.VISIBLE);
			// state is looked up by circleId and, when no Friend matches, used as the photo id for
			// the avatar; 0 means no photo, which gives the default drawable.
			item.state = ContactUtils.getState(item.circleId, context);
			Friend friend = AppState.getInstance().getFriends().getFriend(item.circleId);
			if (friend != null) {
				// A matching Friend's name replaces any displayName already stored on the item.
				item.displayName = friend.getName();
				if (friend.phoId != 0) {
					avatarLoader.load(holder.avatarView, friend.phoId);
				} else {
					holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_friend_bg));
				}
			} else if (item.state != 0) {
				avatarLoader.load(holder.avatarView, item.state);
			} else {
				holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_friend_bg));
			}

			// With no name, the numeric circleId is shown instead, e.g. circleId 1042 shows
			// "1042".
			if (DateTextUtil.isEmpty(item.displayName)) {
				item.displayName = "" + item.circleId;
			}
			holder.nameView.setText(item.displayName);
			if (checkable) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			if (checkClickListener != null) {
				// The position goes in the button's tag so the one shared checkClickListener can
				// tell which row was clicked.
				holder.deleteButton.setTag(position);
				holder.deleteButton.setOnClickListener(checkClickListener);
			}

		}
		return convertView;
	}

	@Override
	public ContactInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setListView(SwipeMenuListView listView) {
		this.listView = listView;
		this.listView.init();
	}

	/**
	 * items starts as an empty list, so getCount and setItems work before any data arrives.
	 */
	public ContactListAdapter(Context context, QuickAlphabeticBar alphaBar, View.OnClickListener checkClickListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.alphaBar = alphaBar;
		this.checkClickListener = checkClickListener;
		items = new ArrayList<ContactInfo>();
		avatarLoader = new FriendPhotoLoader(context, R.drawable.contact_friend_bg);
	}

	/**
	 * Walks items in order and records only the first position for each key, skipping null items
	 * and items without a displayName. If getIndexKey yields A, B, B for three rows, the map
	 * becomes {A=0, B=1}. Without a bar it returns at once and the map is not filled.
	 */
	public final void buildAlphaIndex(QuickAlphabeticBar alphaBar) {
		if (alphaBar == null) {
			return;
		}
		int count = items.size();
		for (int i = 0; i < count; i++) {
			if (items.get(i) == null || items.get(i).displayName == null)
			{
			continue;
			}
			String key = ContactSearchUtils.getIndexKey(items.get(i).displayName);
			if (!alphaIndex.containsKey(key)) {
				alphaIndex.put(key, i);
			}
		}
		alphaBar.setAlphaIndexer(alphaIndex);
	}

	/**
	 * Unlike setItems, this adopts the caller's list object itself, so later changes the caller
	 * makes to that list show in the adapter. The list is notified before the index is rebuilt.
	 */
	public void updateItems(ArrayList<ContactInfo> items, QuickAlphabeticBar listView) {
		this.items = items;
		notifyDataSetChanged();
		alphaIndex.clear();
		buildAlphaIndex(listView);
	}

	/**
	 * Views of one row, kept as the row view's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ContactListHolder {
		public TextView nameView;
		public TextView deleteButton;
		public DetailImageView avatarView;
		public TextView alphaView;
		public RelativeLayout detailView;
	}

	public void setCheckable(boolean isCheckable) {
		this.checkable = isCheckable;
	}

}

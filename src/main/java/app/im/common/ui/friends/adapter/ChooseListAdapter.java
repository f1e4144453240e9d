package app.im.common.ui.friends.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ws.cysano.im.model.friends.Friend;

/**
 * The people found by a friend search: first the matched friends (itemType 1), then the friends
 * to invite, then the rest; each row shows the person's name.
 */
public class ChooseListAdapter extends BaseAdapter {

	/** One row: the person and the kind of row (1: a matched friend). */
	public static class ChooseItem {
		public Friend friend;
		public int itemType;
	}

	public ArrayList<ChooseItem> items = new ArrayList<ChooseItem>();
	public int matchedCount;
	public int inviteCount;

	/** Shows these rows: matchedCount matched friends first, then inviteCount friends to invite. */
	public void updateFriends(ArrayList<ChooseItem> items, int matchedCount, int inviteCount) {
		this.items = items == null ? new ArrayList<ChooseItem>() : items;
		this.matchedCount = matchedCount;
		this.inviteCount = inviteCount;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ChooseItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		Friend friend = getItem(position).friend;
		((TextView) convertView.findViewById(android.R.id.text1)).setText(friend == null ? "" : friend.getName());
		return convertView;
	}
}

package app.contacts.picker;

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

import app.util.FriendPhotoLoader;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.sentry.R;

/**
 * Friends to add to a group chat, each with a check mark; a tap on a row checks or unchecks it.
 * The selection is kept by friend kID (key and value) across searches, and the listener hears
 * whether anything is selected after each change. Row layout: addnewcirclemember_item.
 */
public class AddMemberAdapter extends BaseAdapter implements View.OnClickListener {

	public interface SelectionListener {
		void onSelectionChanged(boolean isAnyItemSelected);
	}

	public final Context context;
	public List<Friend> friends;
	public final HashMap<Long, Long> selectedIds = new HashMap<Long, Long>();
	public SelectionListener listener;
	public final FriendPhotoLoader avatarLoader;

	public AddMemberAdapter(List<Friend> friends, Context context) {
		this.context = context;
		this.friends = friends == null ? new ArrayList<Friend>() : friends;
		avatarLoader = new FriendPhotoLoader(context, R.drawable.contact_friend_bg);
	}

	public HashMap<Long, Long> getSelectedIds() {
		return selectedIds;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
		listener.onSelectionChanged(!selectedIds.isEmpty());
	}

	/** Shows these friends (the full list or a search result); the selection is kept. */
	public void setFriends(List<Friend> friends) {
		this.friends = friends == null ? new ArrayList<Friend>() : friends;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Friend getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.addnewcirclemember_item, parent, false);
			convertView.findViewById(R.id.item_alpha_bar).setVisibility(View.GONE);
			convertView.findViewById(R.id.item_category_bar).setVisibility(View.GONE);
			convertView.setOnClickListener(this);
		}
		Friend friend = getItem(position);
		convertView.setTag(friend);
		((TextView) convertView.findViewById(R.id.group_add_member_item_textview)).setText(friend.getName());
		avatarLoader.load((ImageView) convertView.findViewById(R.id.group_add_member_item_imageView), friend.phoId);
		((ImageView) convertView.findViewById(R.id.group_add_member_item_iv)).setImageResource(
				selectedIds.containsKey(friend.kID) ? R.drawable.group_check_on : R.drawable.group_check);
		return convertView;
	}

	@Override
	public void onClick(View row) {
		Friend friend = (Friend) row.getTag();
		if (selectedIds.containsKey(friend.kID)) {
			selectedIds.remove(friend.kID);
		} else {
			selectedIds.put(friend.kID, friend.kID);
		}
		notifyDataSetChanged();
		if (listener != null) {
			listener.onSelectionChanged(!selectedIds.isEmpty());
		}
	}
}

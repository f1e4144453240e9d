package app.contacts.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import ws.cysano.sentry.R;

/**
 * The user's groups: avatar, title, the count of unread group messages, and a chat button
 * (group_listview_item_framelayout, tagged with the group's circle id) that goes to the click
 * listener the screen gives.
 */
public class GroupListAdapter extends BaseAdapter {
	public final Context context;
	public ChatGroupList groups;
	public final View.OnClickListener chatClickListener;
	/** Unread messages by group (circle) id. */
	public HashMap<Long, Integer> unreadCounts;

	public GroupListAdapter(Context context, ChatGroupList groups, View.OnClickListener chatClickListener,
			HashMap<Long, Integer> unreadCounts) {
		this.context = context;
		this.groups = groups;
		this.chatClickListener = chatClickListener;
		this.unreadCounts = unreadCounts;
	}

	public void setData(ChatGroupList groups, HashMap<Long, Integer> unreadCounts) {
		this.groups = groups;
		this.unreadCounts = unreadCounts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public ChatGroup2 getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, parent, false);
		}
		ChatGroup2 group = getItem(position);
		((TextView) convertView.findViewById(R.id.group_list_item_name)).setText(group.title);
		GroupSelectAdapter.showAvatar((ImageView) convertView.findViewById(R.id.group_list_item_icon), group);
		TextView unreadText = (TextView) convertView.findViewById(R.id.group_list_item_unread);
		Integer unread = unreadCounts == null ? null : unreadCounts.get(group.circleId);
		if (unread != null && unread > 0) {
			unreadText.setText(String.valueOf(unread));
			unreadText.setVisibility(View.VISIBLE);
		} else {
			unreadText.setVisibility(View.GONE);
		}
		View chatButton = convertView.findViewById(R.id.group_listview_item_framelayout);
		chatButton.setTag(Long.valueOf(group.circleId));
		chatButton.setOnClickListener(chatClickListener);
		return convertView;
	}
}

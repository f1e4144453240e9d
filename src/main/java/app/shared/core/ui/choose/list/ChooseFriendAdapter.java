package app.shared.core.ui.choose.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.group.session.FriendManager;
import app.util.FriendPhotoLoader;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.sentry.R;

/**
 * The friends to choose from: each row shows the friend's photo and name (row layout
 * choose_friend_simple_adapter_item), as GroupSelectAdapter shows the groups.
 */
public class ChooseFriendAdapter extends BaseAdapter {
	public final Context context;
	public FriendManager friends;
	public final FriendPhotoLoader photoLoader;

	public ChooseFriendAdapter(Context context, FriendManager friends) {
		this.context = context;
		this.friends = friends;
		this.photoLoader = new FriendPhotoLoader(context, R.drawable.contact_friend_bg);
	}

	public void setData(FriendManager friends) {
		this.friends = friends;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends == null ? 0 : friends.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_friend_simple_adapter_item, parent, false);
			convertView.findViewById(R.id.choose_friend_item_purchase_pending_textview).setVisibility(View.GONE);
		}
		Friend friend = getItem(position);
		((TextView) convertView.findViewById(R.id.choose_friend_item_friend_name_textview)).setText(friend.getName());
		ImageView head = (ImageView) convertView.findViewById(R.id.choose_friend_item_head_imageView);
		if (friend.phoId == 0) {
			head.setImageResource(R.drawable.contact_friend_bg);
		} else {
			photoLoader.load(head, friend.phoId);
		}
		return convertView;
	}
}

package app.contacts.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.group.ContactInfo;
import ws.cysano.sentry.R;

/**
 * A circle's members to choose one from: each row shows the member's name as the circle knows
 * it (row layout choose_friend_simple_adapter_item).
 */
public class ChooseFriendAdapter extends BaseAdapter {
	public final Context context;
	public final ArrayList<ContactInfo> members = new ArrayList<ContactInfo>();

	public ChooseFriendAdapter(Context context) {
		this.context = context;
	}

	public void setFriends(List<ContactInfo> members) {
		this.members.clear();
		if (members != null) {
			this.members.addAll(members);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public ContactInfo getItem(int position) {
		return members.get(position);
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
			((ImageView) convertView.findViewById(R.id.choose_friend_item_head_imageView))
					.setImageResource(R.drawable.contact_friend_bg);
		}
		ContactInfo member = getItem(position);
		((TextView) convertView.findViewById(R.id.choose_friend_item_friend_name_textview))
				.setText(member.getDisplayName(member.userId, context));
		return convertView;
	}
}

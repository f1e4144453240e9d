package app.contacts.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.util.BitmapUtils;
import ws.cysano.sentry.R;

/**
 * The groups to choose from: each row shows the group's avatar and title (row layout group_item).
 */
public class GroupSelectAdapter extends BaseAdapter {
	public final Context context;
	public ChatGroupList groups;

	public GroupSelectAdapter(Context context, ChatGroupList groups) {
		this.context = context;
		this.groups = groups;
	}

	public void setData(ChatGroupList groups) {
		this.groups = groups;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item, parent, false);
		}
		ChatGroup2 group = getItem(position);
		((TextView) convertView.findViewById(R.id.group_item_name)).setText(group.title);
		showAvatar((ImageView) convertView.findViewById(R.id.group_item_img), group);
		return convertView;
	}

	/** The group's avatar with round corners, or the plain group mark when it has none. */
	public static void showAvatar(ImageView view, ChatGroup2 group) {
		Bitmap avatar = null;
		try {
			avatar = group.loadAvatar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (avatar != null) {
			view.setImageBitmap(BitmapUtils.toRoundedCorners(avatar, 2000));
		} else {
			view.setImageResource(R.drawable.circle);
		}
	}
}

package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import app.chat.emoticon.DateUtils2;
import app.core.AppState;
import app.core.call.CallRecord;
import app.util.AvatarLoader;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.sentry.R;

/**
 * Call records as rows of call_history_manager_item: when, how long, the direction (types 1 and 4
 * are incoming and show no outgoing mark) and, for app calls (state 1), "Sentry call" in place of
 * the number. The list of all calls (showAll) also shows who each call was with and their picture.
 */
public class CallLogAdapter extends BaseAdapter {
	public List<CallRecord> callLogs;
	public final boolean showAll;
	public final AvatarLoader photoLoader;
	public final Context context;

	public CallLogAdapter(List<CallRecord> callLogs, boolean showAll, AvatarLoader photoLoader, Context context) {
		this.callLogs = callLogs;
		this.showAll = showAll;
		this.photoLoader = photoLoader;
		this.context = context;
	}

	@Override
	public int getCount() {
		return callLogs == null ? 0 : callLogs.size();
	}

	@Override
	public CallRecord getItem(int position) {
		return callLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.call_history_manager_item, parent, false);
			convertView.findViewById(R.id.call_history_manager_item_delete).setVisibility(View.GONE);
			convertView.findViewById(R.id.call_history_manager_item_count_textView).setVisibility(View.GONE);
			convertView.findViewById(R.id.call_history_manager_item_call_icon_imageView).setVisibility(View.GONE);
		}
		CallRecord record = getItem(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.call_history_manager_item_name_textView);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.call_history_manager_item_icon_imageView);
		if (showAll) {
			nameView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			nameView.setText(record.displayName != null && record.displayName.length() > 0 ? record.displayName : record.phoneNumber);
			Friend friend = AppState.getInstance().getFriends().getFriendById(record.friendId);
			if (friend != null) {
				photoLoader.loadAvatar(iconView, friend.phoId);
			} else {
				iconView.setImageResource(R.drawable.friend);
			}
		} else {
			nameView.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
		}
		TextView messageView = (TextView) convertView.findViewById(R.id.call_history_manager_item_message_textView);
		if (record.state == 1) {
			messageView.setText(R.string.Key_6097_cysano_call);
		} else {
			messageView.setText(record.phoneNumber);
		}
		TextView timeView = (TextView) convertView.findViewById(R.id.call_history_manager_item_time_textView);
		try {
			timeView.setText(DateUtils2.formatChatTime(record.timestamp, context));
		} catch (Exception e) {
			timeView.setText(record.timestamp);
		}
		TextView durationView = (TextView) convertView.findViewById(R.id.call_history_manager_item_type_textView);
		long seconds = record.connectTime > 0 && record.endTime > record.connectTime
				? (record.endTime - record.connectTime) / 1000 : 0;
		durationView.setText(seconds > 0 ? String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60) : "");
		ImageView directionView = (ImageView) convertView.findViewById(R.id.call_history_manager_item_sendorreceive);
		if (record.callType == 1 || record.callType == 4) {
			directionView.setVisibility(View.GONE);
		} else {
			directionView.setVisibility(View.VISIBLE);
			directionView.setImageResource(R.drawable.icon_call_out);
		}
		return convertView;
	}
}

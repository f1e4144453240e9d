package app.contacts.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.group.GroupRequestInfo;
import ws.cysano.sentry.R;

/**
 * Requests to join a group: who asks and their message. A request still waiting has an add button
 * (R.id.add, tagged with the request) for the screen's click listener; a handled one shows done.
 */
public class GroupRequestAdapter extends BaseAdapter {
	public final Context context;
	public final View.OnClickListener addClickListener;
	public final ArrayList<GroupRequestInfo> items = new ArrayList<GroupRequestInfo>();

	public GroupRequestAdapter(Context context, View.OnClickListener addClickListener) {
		this.context = context;
		this.addClickListener = addClickListener;
	}

	public void setItems(ArrayList<GroupRequestInfo> requests) {
		items.clear();
		items.addAll(requests);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public GroupRequestInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_request_item, parent, false);
		}
		GroupRequestInfo request = getItem(position);
		String name = request.displayName != null && request.displayName.length() > 0 ? request.displayName : request.name;
		((TextView) convertView.findViewById(R.id.group_request_item_name)).setText(name);
		((TextView) convertView.findViewById(R.id.group_request_item_message)).setText(request.message);
		boolean waiting = request.status == GroupRequestInfo.DEFAULT_STATUS;
		View addButton = convertView.findViewById(R.id.add);
		addButton.setVisibility(waiting ? View.VISIBLE : View.GONE);
		addButton.setTag(request);
		addButton.setOnClickListener(addClickListener);
		convertView.findViewById(R.id.group_request_item_state).setVisibility(waiting ? View.GONE : View.VISIBLE);
		return convertView;
	}
}

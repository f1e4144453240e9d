package app.lib.core.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ws.cysano.sentry.R;

/**
 * The locked apps: each item a map with the app's icon ("Itemlogo"), name ("Itemname"), package
 * ("ItempackageName") and lock state ("Itemcheck"), shown with icon, name and the lock mark. A tap
 * on a row goes to the list's item click listener.
 */
public class AppLockAdapter extends BaseAdapter {
	public final Context context;
	public final ArrayList<HashMap<String, Object>> items;

	public AppLockAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_lock_item, parent, false);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.app_lock_item_check);
			check.setClickable(false);
		}
		HashMap<String, Object> item = getItem(position);
		((ImageView) convertView.findViewById(R.id.app_lock_item_icon)).setImageDrawable((Drawable) item.get("Itemlogo"));
		Object name = item.get("Itemname");
		((TextView) convertView.findViewById(R.id.app_lock_item_name)).setText(name == null ? "" : name.toString());
		((CheckBox) convertView.findViewById(R.id.app_lock_item_check)).setChecked(Boolean.TRUE.equals(item.get("Itemcheck")));
		return convertView;
	}
}

package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ws.cysano.sentry.R;

/**
 * The gender choices (R.array.gender, indexed by the stored gender value), with a radio mark on
 * the selected one.
 */
public class GenderAdapter extends BaseAdapter {
	public final Context context;
	public final String[] genders;
	public int selectedIndex;

	public GenderAdapter(Context context, String[] genders, int selectedIndex) {
		this.context = context;
		this.genders = genders;
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return genders.length;
	}

	@Override
	public String getItem(int position) {
		return genders[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.radio_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.radio_list_item_name)).setText(genders[position]);
		((ImageView) convertView.findViewById(R.id.radio_list_item_check)).setImageResource(
				position == selectedIndex ? R.drawable.icon_radio_s : R.drawable.icon_radio);
		return convertView;
	}
}

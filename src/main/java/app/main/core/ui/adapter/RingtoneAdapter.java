package app.main.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/** The ringtone names, one a row, the selected one checked. */
public class RingtoneAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final String[] names;
	private int selectedPosition;

	public RingtoneAdapter(Context context, String[] names, int selectedPosition) {
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.selectedPosition = selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		row.setText(names[position]);
		row.setChecked(position == selectedPosition);
		return row;
	}
}

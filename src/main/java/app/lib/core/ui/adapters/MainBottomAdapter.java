package app.lib.core.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ws.cysano.sentry.R;

/**
 * The main screen's bottom tabs (chats, calls, friends, vault, more): one cell a tab name, the
 * current tab set off in colour and weight.
 */
public class MainBottomAdapter extends BaseAdapter {
	private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int COLOR_NORMAL = Color.rgb(0x75, 0x75, 0x75);

	public final Context context;
	public final String[] tabNames;
	public int selected;

	public MainBottomAdapter(Context context, String[] tabNames) {
		this.context = context;
		this.tabNames = tabNames;
	}

	public void setSelected(int tab) {
		selected = tab;
	}

	/** Back to the first tab (the account was deactivated). */
	public void reset() {
		selected = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabNames == null ? 0 : tabNames.length;
	}

	@Override
	public String getItem(int position) {
		return tabNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = (TextView) LayoutInflater.from(context).inflate(R.layout.main_bottom_item, parent, false);
		}
		cell.setText(tabNames[position]);
		boolean current = position == selected;
		cell.setTextColor(current ? COLOR_SELECTED : COLOR_NORMAL);
		cell.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return cell;
	}
}

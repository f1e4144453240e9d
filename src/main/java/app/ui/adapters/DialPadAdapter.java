package app.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import ws.cysano.sentry.R;

/**
 * The twelve keys of a number pad for a GridView of three columns. Each key's tag is its input.
 * A password pad (made with listeners) has "1" to "9", "down" (hide the pad), "0" and "delete";
 * a call's tone pad (no listeners; the grid's item click handles it) has "1" to "9", "*", "0"
 * and "#".
 */
public class DialPadAdapter extends BaseAdapter {

	private static final String[] PASSWORD_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "down", "0", "delete"};
	private static final String[] TONE_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

	public final Context context;
	public final String[] keys;
	public final View.OnClickListener clickListener;
	public final View.OnLongClickListener longClickListener;

	public DialPadAdapter(Context context) {
		this.context = context;
		this.keys = TONE_KEYS;
		this.clickListener = null;
		this.longClickListener = null;
	}

	public DialPadAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		this.context = context;
		this.keys = PASSWORD_KEYS;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}

	@Override
	public int getCount() {
		return keys.length;
	}

	@Override
	public Object getItem(int position) {
		return keys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button key = convertView instanceof Button ? (Button) convertView : new Button(context);
		String input = keys[position];
		key.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		key.setGravity(Gravity.CENTER);
		key.setText("down".equals(input) ? context.getString(R.string.hide_tip)
				: "delete".equals(input) ? context.getString(R.string.pwd_delete) : input);
		key.setTag(input);
		if (clickListener != null) {
			key.setOnClickListener(clickListener);
			// Only delete clears everything on a long press.
			key.setOnLongClickListener("delete".equals(input) ? longClickListener : null);
		} else {
			// The grid's item click gets the key.
			key.setFocusable(false);
			key.setClickable(false);
		}
		return key;
	}
}

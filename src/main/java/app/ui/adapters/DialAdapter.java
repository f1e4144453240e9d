package app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The password pad of a call screen: DialPadAdapter's password keys, with "switch" (back to the
 * call's own pad) in place of "down".
 */
public class DialAdapter extends DialPadAdapter {

	public DialAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		super(context, clickListener, longClickListener);
	}

	@Override
	public Object getItem(int position) {
		Object key = super.getItem(position);
		return "down".equals(key) ? "switch" : key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View key = super.getView(position, convertView, parent);
		key.setTag(getItem(position));
		return key;
	}
}

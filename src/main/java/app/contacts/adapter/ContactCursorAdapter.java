package app.contacts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import app.util.AvatarLoader;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

/**
 * The device's contacts to pick numbers or addresses from, one row a cursor row (row layout
 * select_contacts_item): the name (tagged with the row's id), the number or address, the photo
 * and a check mark, on for the rows in {@link #selectedNumbers}. The first row of each initial
 * shows the initial above it. Photos load only while the list is not flung.
 */
public class ContactCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

	/** The picked rows: id to number (or address). */
	public final HashMap<Long, String> selectedNumbers = new HashMap<Long, String>();
	private final AvatarLoader avatarLoader;

	public ContactCursorAdapter(Context context, Cursor cursor, AvatarLoader avatarLoader, QuickAlphabeticBar alphabeticBar) {
		super(context, cursor, 0);
		this.avatarLoader = avatarLoader;
	}

	/** Shows the rows of a new query; the old cursor is closed. */
	public void updateCursor(Cursor cursor) {
		changeCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.select_contacts_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		long id = getLong(cursor, "_id");
		String name = getString(cursor, "display_name");
		TextView nameView = (TextView) view.findViewById(R.id.select_contacts_item_name_textView);
		nameView.setText(name);
		nameView.setTag(Long.valueOf(id));
		((TextView) view.findViewById(R.id.select_contacts_item_email_textView)).setText(getString(cursor, "data1"));
		boolean checked = selectedNumbers.containsKey(id);
		ImageView check = (ImageView) view.findViewById(R.id.select_contacts_item_select_checkbox);
		check.setTag(Boolean.valueOf(checked));
		check.setBackgroundResource(checked ? R.drawable.circle_check_on : R.drawable.circle_check);
		avatarLoader.load((ImageView) view.findViewById(R.id.select_contacts_item_head_imageView),
				getLong(cursor, "photo_id"));
		String initial = initial(name);
		boolean first = true;
		int position = cursor.getPosition();
		if (cursor.moveToPrevious()) {
			first = !initial.equals(initial(getString(cursor, "display_name")));
		}
		cursor.moveToPosition(position);
		TextView top = (TextView) view.findViewById(R.id.select_contacts_item_top_textView);
		top.setText(initial);
		top.setVisibility(first ? View.VISIBLE : View.GONE);
	}

	private static String initial(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	private static String getString(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i >= 0 ? c.getString(i) : null;
	}

	private static long getLong(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i >= 0 ? c.getLong(i) : 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			avatarLoader.pause();
		} else {
			avatarLoader.resume();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

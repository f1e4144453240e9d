package app.common.base.ui.adapter;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.adapter.LockoutPagerAdapter;

/**
 * A page of the lockout pictures tapped: passed on, with its position, to the adapter's item
 * click listener (none set: nothing happens).
 */
public class OnPagerItemClickListener implements View.OnClickListener {

	public final LockoutPagerAdapter adapter;
	public final int position;

	public OnPagerItemClickListener(LockoutPagerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AdapterView.OnItemClickListener listener = LockoutPagerAdapter.getOnItemClickListener(adapter);
		if (listener != null) {
			listener.onItemClick(null, v, position, position);
		}
	}
}

package app.ui.more;

import android.view.View;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * Confirms "clear all histories": calls, chats and received media are deleted off the UI thread,
 * then the fragment's handler is told (12: call history refresh and the "history cleared" box).
 */
public class ClearHistoryConfirmListener implements View.OnClickListener {

	public final MoreFragment fragment;

	public ClearHistoryConfirmListener(MoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fragment.clearAllData();
				MoreFragment.accessUiHandler(fragment).sendEmptyMessage(12);
			}
		}).start();
	}
}

/*
 * Background job that deletes call history through the parent listener's activity. It then posts
 * message 12 to that activity's handler, so the follow-up work runs on the handler's thread.
 */
package app.lock.listeners;

import ws.cysano.im.ui.others.MoreActivity;

public class ClearHistoryRunnable implements Runnable {

	public final ClearUnreadClickListener parent;

	public ClearHistoryRunnable(ClearUnreadClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.deleteCallHistory();
		MoreActivity.getHandler(parent.activity).sendEmptyMessage(12);
	}

}

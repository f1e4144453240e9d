/*
 * Click listener whose only action is asking the more screen to refresh through
 * MoreActivity.refresh.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.MoreActivity;

public class MoreClickListener implements View.OnClickListener {

	public final MoreActivity activity;

	public MoreClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MoreActivity.refresh(activity);
	}

}

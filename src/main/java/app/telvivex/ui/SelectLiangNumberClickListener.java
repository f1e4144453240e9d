/*
 * Click listener that ignores the clicked view and asks the select activity to post its delayed
 * refresh, through a static accessor.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

public class SelectLiangNumberClickListener implements View.OnClickListener {
	public final PrivateSelectLiangNumberActivity activity;

	public SelectLiangNumberClickListener(PrivateSelectLiangNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateSelectLiangNumberActivity.accessPostDelayedRefresh(activity);
	}
}

package app.core.common.lock.listeners.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import ws.cysano.im.ui.others.advancedversion.AdvancedVerSetActivity;

/**
 * The advanced-version pager's handler: message 1 hides the page indicator.
 */
public class ChooseFriendItemClickListener extends Handler {
	public final AdvancedVerSetActivity activity;

	public ChooseFriendItemClickListener(AdvancedVerSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			AdvancedVerSetActivity.getIndicatorLayout(activity).setVisibility(View.GONE);
		}
	}
}

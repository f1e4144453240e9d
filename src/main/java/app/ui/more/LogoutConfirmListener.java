package app.ui.more;

import app.lock.listeners.MoreFragmentClickListener2;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * "OK" of the first-logout notice: logs out (MoreFragmentClickListener2).
 */
public class LogoutConfirmListener extends MoreFragmentClickListener2 {

	public LogoutConfirmListener(MoreFragment fragment) {
		super(fragment);
	}
}

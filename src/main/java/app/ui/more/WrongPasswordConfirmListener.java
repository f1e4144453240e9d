package app.ui.more;

import app.lock.listeners.NoOpClickListener2;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * "OK" of the wrong-password warning; the warning only closes (NoOpClickListener2).
 */
public class WrongPasswordConfirmListener extends NoOpClickListener2 {

	public WrongPasswordConfirmListener(MoreFragment fragment) {
		super(fragment);
	}
}

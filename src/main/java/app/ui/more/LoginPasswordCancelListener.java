package app.ui.more;

import app.lock.listeners.MoreFragmentDismissClickListener;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * "No" of the login password box: it closes (MoreFragmentDismissClickListener).
 */
public class LoginPasswordCancelListener extends MoreFragmentDismissClickListener {

	public LoginPasswordCancelListener(MoreFragment fragment, CustomDialog dialog) {
		super(fragment, dialog);
	}
}

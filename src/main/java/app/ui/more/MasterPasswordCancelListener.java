package app.ui.more;

import app.lock.listeners.MoreFragmentDismissClickListener;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * "No" of the master password box: it closes (MoreFragmentDismissClickListener).
 */
public class MasterPasswordCancelListener extends MoreFragmentDismissClickListener {

	public MasterPasswordCancelListener(MoreFragment fragment, CustomDialog dialog) {
		super(fragment, dialog);
	}
}

package app.ui.more;

import app.lock.listeners.MoreFragmentConfirmClickListener;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * Confirms deleting the decoy account: the removal starts (MoreFragmentConfirmClickListener).
 */
public class DeleteDecoyConfirmListener extends MoreFragmentConfirmClickListener {

	public DeleteDecoyConfirmListener(MoreFragment fragment, CustomDialog dialog) {
		super(fragment, dialog);
	}
}

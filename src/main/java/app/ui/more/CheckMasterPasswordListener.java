package app.ui.more;

import android.widget.EditText;

import app.lock.listeners.MoreFragmentSubmitClickListener;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * "Yes" of the master password box before deactivating: the password is submitted for checking
 * (MoreFragmentSubmitClickListener).
 */
public class CheckMasterPasswordListener extends MoreFragmentSubmitClickListener {

	public CheckMasterPasswordListener(MoreFragment fragment, EditText input, CustomDialog dialog) {
		super(fragment, input, dialog);
	}
}

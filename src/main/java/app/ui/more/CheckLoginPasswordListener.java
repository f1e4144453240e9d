package app.ui.more;

import android.widget.EditText;

import app.lock.listeners.DestroyAccountClickListener;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * "Yes" of the login password box before deactivating: the password is checked on the device
 * (DestroyAccountClickListener).
 */
public class CheckLoginPasswordListener extends DestroyAccountClickListener {

	public CheckLoginPasswordListener(MoreFragment fragment, EditText input, CustomDialog dialog) {
		super(fragment, input, dialog);
	}
}

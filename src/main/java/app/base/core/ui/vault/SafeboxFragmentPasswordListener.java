package app.base.core.ui.vault;

import app.vault.safebox.listeners.SafeboxFragmentPwdManagerCallback;
import ws.cysano.im.ui.vault.SafeboxFragment;

/**
 * The vault screen's storage permission callback for the password manager, under the name the screen uses: on
 * completion the section is opened again (SafeboxFragmentPwdManagerCallback).
 */
public class SafeboxFragmentPasswordListener extends SafeboxFragmentPwdManagerCallback {

	public SafeboxFragmentPasswordListener(SafeboxFragment fragment) {
		super(fragment);
	}
}

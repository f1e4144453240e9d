/*
 * Click listener that closes the given dialog. The fragment is kept in a field, but the click does
 * not use it.
 */
package app.lock.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.others.MoreFragment;

public class DialogDismissClickListener implements android.view.View.OnClickListener {

	public final MoreFragment fragment;
	public final CustomDialog dialog;

	public DialogDismissClickListener(MoreFragment fragment, CustomDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}

/*
 * Cancel listener bound to a fragment that takes no action when the dialog is cancelled; the
 * fragment is not read.
 */
package app.lock.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.others.MoreFragment;

public class DialogCancelListener implements DialogInterface.OnCancelListener {

	public final MoreFragment fragment;

	public DialogCancelListener(MoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

}

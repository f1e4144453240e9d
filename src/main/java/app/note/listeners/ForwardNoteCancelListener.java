/*
 * Closes the forward-note pop-up activity when its dialog is cancelled, for example by the back
 * key or a touch outside it.
 */
package app.note.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.note.ForwardNotePopActivity;

public class ForwardNoteCancelListener implements DialogInterface.OnCancelListener {

	public final ForwardNotePopActivity activity;

	public ForwardNoteCancelListener(ForwardNotePopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}

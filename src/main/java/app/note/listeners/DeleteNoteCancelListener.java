/*
 * Closes the delete-note pop-up activity when its dialog is cancelled, for example by the back key
 * or a touch outside the dialog.
 */
package app.note.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.note.DeleteNotePopActivity;

public class DeleteNoteCancelListener implements DialogInterface.OnCancelListener {

	public final DeleteNotePopActivity activity;

	public DeleteNoteCancelListener(DeleteNotePopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}

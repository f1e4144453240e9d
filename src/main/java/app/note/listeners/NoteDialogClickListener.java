/*
 * Handles the note options dialog: item 0 dismisses it and deletes the note, item 1 only dismisses
 * it, and other indexes do nothing.
 */
package app.note.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.note.NoteActivity;

public class NoteDialogClickListener implements DialogInterface.OnClickListener {

	public final NoteActivity activity;

	public NoteDialogClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			NoteActivity.getOptionsDialog(activity).dismiss();
			// The dialog is dismissed before the delete runs.
			NoteActivity.runDeleteNote(activity);
			break;

		case 1:
			NoteActivity.getOptionsDialog(activity).dismiss();
			break;

		default:
			break;
		}
	}
}

/*
 * Closes the share-note activity when its dialog is cancelled, for example by the back key or a
 * touch outside it.
 */
package app.note.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.note.ShareNoteActivity;

public class ShareNoteCancelListener implements DialogInterface.OnCancelListener {

	public final ShareNoteActivity activity;

	public ShareNoteCancelListener(ShareNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}

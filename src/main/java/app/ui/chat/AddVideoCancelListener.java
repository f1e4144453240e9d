package app.ui.chat;

import android.content.DialogInterface;

import ws.cysano.im.ui.chat.AddVideoActivity;

/**
 * Cancelling the dialog, e.g. with back or an outside tap, finishes the whole activity.
 */
public class AddVideoCancelListener implements DialogInterface.OnCancelListener {

	public final AddVideoActivity activity;

	public AddVideoCancelListener(AddVideoActivity activity2) {
		this.activity = activity2;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}

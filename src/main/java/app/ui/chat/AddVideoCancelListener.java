/*
 * Closes the video activity when its dialog is cancelled, for example by the back key, so the
 * screen is not left open without its dialog.
 */
package app.ui.chat;

import android.content.DialogInterface;

import ws.cysano.im.ui.chat.AddVideoActivity;

public class AddVideoCancelListener implements DialogInterface.OnCancelListener {

	public final AddVideoActivity activity;

	public AddVideoCancelListener(AddVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}

/*
 * Shows a dialog reporting that saving the black and white list failed, letting the user either
 * close the owning screen or retry the save.
 */
package app.telvivex.ui;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;
import ws.cysano.sentry.R;

/**
 * Show black and white list set failure dialog
 * 
 */
public class BlackWhiteListFailureDialog implements Runnable {
	public final VoiceMailSetActivity activity;

	public BlackWhiteListFailureDialog(VoiceMailSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CustomDialog mDialog = new CustomDialog(activity);
		mDialog.setTitle(R.string.info);

		mDialog.showMessageResource(R.string.private_number_save_black_white_list_failed);
		// The positive slot is labelled cancel and the negative slot retry; both listeners reach
		// the activity through this object.
		mDialog.setPositiveButton(R.string.cancel, new DialogCancelListener(this));
		mDialog.setNegativeButton(R.string.retry, new VoiceMailSaveListener(this));
		mDialog.show();
	}
}

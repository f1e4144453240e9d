package client.app.main.ui.dialog;

import android.content.Context;

import app.ui.dialog2.CustomDialog;

/**
 * A question with OK and cancel buttons: CustomDialog with its message given by resource id.
 */
public class ConfirmDialog extends CustomDialog {

	public ConfirmDialog(Context context) {
		super(context);
	}

	public void setMessage(int messageId) {
		showMessageResource(messageId);
	}
}

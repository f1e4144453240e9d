/*
 * Toggles the transfer number field between raw and formatted text: gaining focus shows the stored
 * raw input for editing, losing focus shows that same input formatted by the activity.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateTransferActivity;

public class TransferFocusListener implements android.view.View.OnFocusChangeListener {
	public final PrivateTransferActivity activity;

	public TransferFocusListener(PrivateTransferActivity activity) {
		this.activity = activity;
	}

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			PrivateTransferActivity.getNumberEdit(activity).setText(PrivateTransferActivity.getInputNumber(activity));
		} else {
			PrivateTransferActivity.getNumberEdit(activity).setText(PrivateTransferActivity.accessFormatPhoneNumber(activity, PrivateTransferActivity.getInputNumber(activity)));
		}
	}
}

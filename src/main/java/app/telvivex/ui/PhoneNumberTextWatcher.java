package app.telvivex.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.ui.country.PhoneNumbers;
import ws.cysano.im.ui.telvivex.PrivateTransferActivity;

/**
 * The forwarding number typed on the transfer screen: the field's digits are the input number, so
 * the formatted text shown without focus (TransferFocusListener) gives the same number. Done shows
 * once there is one.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

	public final PrivateTransferActivity activity;

	public PhoneNumberTextWatcher(PrivateTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String number = PrivateTransferActivity.setInputNumber(activity, PhoneNumbers.digitsOnly(s.toString()));
		PrivateTransferActivity.getDoneText(activity).setVisibility(number.length() > 0 ? View.VISIBLE : View.GONE);
	}
}

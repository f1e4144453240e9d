package app.main.core.ui.braintree;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

/**
 * Typing in the card's cardholder name field: once it holds a valid value its error mark goes.
 */
public class FullNameWatcher implements TextWatcher {

	public final BrainTreePurchaseActivity activity;

	public FullNameWatcher(BrainTreePurchaseActivity activity) {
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
		if (activity.isFullNameValid()) {
			activity.setFullNameValidState(true);
		}
	}
}

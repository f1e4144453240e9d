package app.common.base.ui.contacts.dial;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ws.cysano.im.ui.contacts.private_number.DialToContact;

/**
 * The dialer's search box: each change filters the contact rows by the text; the cancel button
 * shows while there is text.
 */
public class DialSearchWatcher implements TextWatcher {

	public final DialToContact activity;

	public DialSearchWatcher(DialToContact activity) {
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
		String text = s.toString().trim();
		activity.searchCancelButton.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
		activity.search(text);
	}
}

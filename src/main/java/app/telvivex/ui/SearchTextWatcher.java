package app.telvivex.ui;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.telvivex.PrivateSelectContactsActivity;

/** Filters the private number's contact list by the typed text (all of it when the text is blank). */
public class SearchTextWatcher implements TextWatcher {
	public final PrivateSelectContactsActivity activity;

	public SearchTextWatcher(PrivateSelectContactsActivity activity) {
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
		PrivateSelectContactsActivity.callFilterContacts(activity, s.toString().trim());
	}
}

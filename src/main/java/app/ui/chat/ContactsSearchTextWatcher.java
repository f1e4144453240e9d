/*
 * Drives the contact picker's search from each edit. It stores the trimmed text on the activity
 * and shows the cancel button only for non-empty text. It then refilters with that text and sets
 * the alphabet bar, which is hidden while searching. When the search is empty, the bar is hidden
 * only if the contact count is zero.
 */
package app.ui.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;

import ws.cysano.im.ui.chat.ChooseChatContactsActivity;

public class ContactsSearchTextWatcher implements TextWatcher {

	public final ChooseChatContactsActivity activity;

	public ContactsSearchTextWatcher(ChooseChatContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Stored first because every later step reads it back through getSearchText, so
		// whitespace-only input counts as empty throughout.
		ChooseChatContactsActivity.setSearchText(activity, s.toString().trim());
		if (StringUtil.isEmpty(ChooseChatContactsActivity.getSearchText(activity))) {
			activity.searchBarHolder.cancelButton.setVisibility(View.GONE);
		} else {
			activity.searchBarHolder.cancelButton.setVisibility(View.VISIBLE);
		}

		ChooseChatContactsActivity.callFilterContacts(activity, ChooseChatContactsActivity.getSearchText(activity));

		if (!StringUtil.isEmpty(ChooseChatContactsActivity.getSearchText(activity))) {
			ChooseChatContactsActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
		} else {
			if (ChooseChatContactsActivity.getContactCount(activity) == 0) {
				ChooseChatContactsActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
			} else {
				ChooseChatContactsActivity.getAlphabeticBar(activity).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and are left
	 * empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
            int count) {
	}

}

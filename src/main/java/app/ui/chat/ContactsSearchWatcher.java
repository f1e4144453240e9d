/*
 * Handles search edits on the chat contacts screen in one of two modes, chosen by isVisibleMode.
 * In that mode, the adapter's own Filter runs the query through the activity's
 * FilterQueryProvider. Otherwise, a ContactSearchTask searches the list asynchronously, and
 * clearing the text resets the full list. Both modes toggle the cancel icon on the trimmed text
 * and hide the alphabet bar while text is present.
 */
package app.ui.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;

import ws.cysano.im.ui.chat.ChatContactsActivity;

public class ContactsSearchWatcher implements TextWatcher {

	public final ChatContactsActivity activity;

	public ContactsSearchWatcher(ChatContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		final String trim = s.toString().trim();
		if (StringUtil.isEmpty(trim)) {
			ChatContactsActivity.getSearchCancelIcon(activity).setVisibility(View.GONE);
		} else {
			ChatContactsActivity.getSearchCancelIcon(activity).setVisibility(View.VISIBLE);
		}

		if (ChatContactsActivity.isVisibleMode(activity)) {
			// The provider is set again on every edit before filtering, so the filter always uses
			// the activity's current provider; filter() then runs the query on a worker thread.
			ChatContactsActivity.getSearchCursorAdapter(activity).setFilterQueryProvider(ChatContactsActivity.getQueryProvider(activity));
			ChatContactsActivity.getSearchCursorAdapter(activity).getFilter().filter(trim);
			if (!StringUtil.isEmpty(trim)) {
				if (ChatContactsActivity.getAlphabeticBar(activity).getVisibility() == View.VISIBLE) {
					ChatContactsActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
				}
			} else {
				if (ChatContactsActivity.getAlphabeticBar(activity).getVisibility() != View.VISIBLE)
					ChatContactsActivity.getAlphabeticBar(activity).setVisibility(View.VISIBLE);
			}
		} else {
			if (!StringUtil.isEmpty(trim)) {
				if (ChatContactsActivity.getAlphabeticBar(activity).getVisibility() == View.VISIBLE) {
					ChatContactsActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
				}
				// The task gets the list view to fill, and the trimmed text as its argument.
				activity.new ContactSearchTask(ChatContactsActivity.getContactsListView(activity)).execute(trim);
			} else {
				// Empty text restores the unsearched list first, so the emptiness check below sees
				// the reset contacts.
				ChatContactsActivity.callResetContactList(activity);
				if (ChatContactsActivity.getVisibleContacts(activity).isEmpty()) {
					ChatContactsActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
				} else {
					if (ChatContactsActivity.getAlphabeticBar(activity).getVisibility() != View.VISIBLE) {
						ChatContactsActivity.getAlphabeticBar(activity).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}

/*
 * Empties the picker's search field on click. Setting the text fires any TextWatcher attached to
 * the field, so any follow-up work happens there rather than here.
 */
package app.ui.chat;

import android.view.View;

import ws.cysano.im.ui.chat.ChooseChatContactsActivity;

public class ClearSearchClickListener implements View.OnClickListener {

	public final ChooseChatContactsActivity.SearchBarHolder searchHolder;
	public final ChooseChatContactsActivity activity;

	public ClearSearchClickListener(ChooseChatContactsActivity.SearchBarHolder searchBarHolder,
			ChooseChatContactsActivity activity) {
		this.searchHolder = searchBarHolder;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		searchHolder.searchEdit.setText("");
	}
}

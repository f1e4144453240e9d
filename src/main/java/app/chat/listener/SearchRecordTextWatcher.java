/*
 * Keeps the record search screen in step with the search box after each edit. Non-empty text
 * starts a background search and highlights it, while an empty box turns search mode off and
 * requests a refresh.
 */
package app.chat.listener;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.chat.nativechat.ChatRecordSearchActivity;

public class SearchRecordTextWatcher implements TextWatcher {
	public final ChatRecordSearchActivity activity;

	public SearchRecordTextWatcher(ChatRecordSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The content is stored first, so it stays current even while the adapter is null and the
		// rest is skipped.
		ChatRecordSearchActivity.setSearchContent(this.activity, s.toString());
		if (!"".equals(ChatRecordSearchActivity.getSearchContent(this.activity))) {
			if (ChatRecordSearchActivity.getSearchAdapter(this.activity) != null) {
				this.activity.new SearchTask().execute(new String[] { ChatRecordSearchActivity
						.getSearchContent(this.activity) });
				ChatRecordSearchActivity.getSearchAdapter(this.activity).setSearchMode(true);
				ChatRecordSearchActivity.getSearchAdapter(this.activity).setSearchKey(
						ChatRecordSearchActivity.getSearchContent(this.activity));
				this.activity.setClearButtonVisible(true);
			}
		} else if (ChatRecordSearchActivity.getSearchAdapter(this.activity) != null) {
			ChatRecordSearchActivity.getSearchAdapter(this.activity).setSearchMode(false);
			// Here the refresh goes through requestRefresh instead of posting handler code 1
			// directly.
			ChatRecordSearchActivity.requestRefresh(this.activity);
			this.activity.setClearButtonVisible(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}

/*
 * Keeps the input search screen in step with the search box after each edit. Text starts a
 * background search and highlighting, while an empty box leaves search mode and refreshes the
 * adapter through the handler.
 */
package app.chat.listener;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.chat.nativechat.ChatRecordInputSearchActivity;

public class SearchInputTextWatcher implements TextWatcher {
	public final ChatRecordInputSearchActivity activity;

	public SearchInputTextWatcher(ChatRecordInputSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is stored before the check, even when no adapter exists and nothing else
		// happens.
		ChatRecordInputSearchActivity.setSearchContent(this.activity, s.toString());
		if (!"".equals(ChatRecordInputSearchActivity.getSearchContent(this.activity))) {
			if (ChatRecordInputSearchActivity.getAdapter(this.activity) != null) {
				this.activity.new SearchTask().execute(new String[] { ChatRecordInputSearchActivity
						.getSearchContent(this.activity) });
				ChatRecordInputSearchActivity.getAdapter(this.activity).setSearchMode(true);
				ChatRecordInputSearchActivity.getAdapter(this.activity).setSearchKey(
						ChatRecordInputSearchActivity.getSearchContent(this.activity));
				this.activity.setClearButtonVisible(true);
			}
		} else if (ChatRecordInputSearchActivity.getAdapter(this.activity) != null) {
			ChatRecordInputSearchActivity.getAdapter(this.activity).setSearchMode(false);
			// Sending code 1 only when none is pending stops repeated clears from queuing extra
			// refreshes.
			if (!ChatRecordInputSearchActivity.getHandler(this.activity).hasMessages(1)) {
				ChatRecordInputSearchActivity.getHandler(this.activity).sendEmptyMessage(1);
			}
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

/*
 * Opens the chat list from a search result: a fixed item jumps by its list position, and a message
 * row by the date stored in its tag.
 */
package app.chat.listener;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.chat.nativechat.ChatRecordInputSearchActivity;
import ws.cysano.sentry.R;

public class SearchInputItemClickListener implements AdapterView.OnItemClickListener {
	public final ChatRecordInputSearchActivity activity;

	public SearchInputItemClickListener(ChatRecordInputSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (v == null) {
			return;
		}
		if (R.id.chat_search_fix_item_textView == v.getId()) {
			ChatRecordInputSearchActivity.startChatListWithTimePoint(this.activity, position);
		} else if (R.id.message_item_layout == v.getId()) {
			// The tag under this key must hold a Long; a missing tag throws NullPointerException
			// on unboxing.
			long date = ((Long) v.getTag(R.id.messages_item_message_textView)).longValue();
			ChatRecordInputSearchActivity.startChatListWithSearch(this.activity, date);
		}
	}
}

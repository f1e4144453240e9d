/*
 * Opens the chat list from a record search result: the fixed item goes by list position, and a
 * message row by the date in its tag.
 */
package app.chat.listener;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.chat.nativechat.ChatRecordSearchActivity;
import ws.cysano.sentry.R;

public class SearchRecordItemClickListener implements AdapterView.OnItemClickListener {
	public final ChatRecordSearchActivity activity;

	public SearchRecordItemClickListener(ChatRecordSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (v == null) {
			return;
		}
		if (R.id.chat_record_fix_item_relativelayout == v.getId()) {
			ChatRecordSearchActivity.startChatListWithTimePoint(this.activity, position);
		} else if (R.id.message_item_layout == v.getId()) {
			// That tag must be a Long; a missing one throws NullPointerException when unboxed.
			long date = ((Long) v.getTag(R.id.messages_item_message_textView)).longValue();
			ChatRecordSearchActivity.startChatListWithSearch(this.activity, date);
		}
	}
}

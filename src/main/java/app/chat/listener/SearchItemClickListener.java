package app.chat.listener;

import android.view.View;
import android.widget.AdapterView;

import app.telvivex.db.ChatGroupDao;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.chat.nativechat.ChatActivitySearchActivity;
import ws.cysano.sentry.R;

/**
 * Listener for clicking a chat item in the search result list.
 */
public class SearchItemClickListener implements AdapterView.OnItemClickListener {

    public final ChatActivitySearchActivity activity;

    public SearchItemClickListener(ChatActivitySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null == view) return;
        // Only proceed if the message_item_layout itself was clicked, not another view in the layout.
        if (R.id.message_item_layout != view.getId()) return;
        ChatGroup group;
        // The ids come from view tags keyed by these view ids. A missing tag makes the unboxing
        // cast throw NullPointerException.
        int groupId = (Integer) view.getTag(R.id.messages_item_count_textView);
        long msgId = (Long) view.getTag(R.id.messages_item_message_textView);
        group = ChatGroupDao.getGroupById(activity, groupId);
        // An id with no stored group opens nothing. The found group is opened with true and the
        // clicked message id.
        if (null != group) ChatActivitySearchActivity.openChatFor(activity, group, true, msgId);
    }
}

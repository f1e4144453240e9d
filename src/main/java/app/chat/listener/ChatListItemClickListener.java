/*
 * Toggles a message's selection when a chat list row is tapped. Rows without a delete checkbox are
 * ignored. Otherwise the message from the checkbox tag is added to or removed from the activity's
 * message map by id. The checkbox mirrors the new state, and code 9 is posted to the activity's
 * uiHandler.
 */
package app.chat.listener;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

public class ChatListItemClickListener implements AdapterView.OnItemClickListener {

    public final ChatListViewActivity activity;

    public ChatListItemClickListener(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chat_delete_checkbox);
        if (checkBox != null) {
            ChatGroupMessage message = (ChatGroupMessage) checkBox.getTag();
            // The activity's selected messages are first taken from the adapter's selection,
            // before the map is checked.
            ChatListViewActivity.setSelectedMessages(activity, ChatListViewActivity.getAdapter(activity).getSelectedMessages());
            if (ChatListViewActivity.getMessageMap(activity).get(message.id) == null) {
                ChatListViewActivity.getMessageMap(activity).put(message.id, message);
                checkBox.setChecked(true);
            } else {
                ChatListViewActivity.getMessageMap(activity).remove(message.id);
                checkBox.setChecked(false);
            }
            // obtainMessage takes a pooled message that is already targeted at uiHandler.
            Message m = activity.uiHandler.obtainMessage();
            m.what = 9;
            activity.uiHandler.sendMessage(m);
        }
    }
}

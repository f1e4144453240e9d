/*
 * Handles taps on rows of ChatActivity's list. Outside edit mode it reads the row's type and
 * message count from view tags. It then opens the matching chat, the secretary list, or a group
 * looked up by type, and leaves search mode. In edit mode it toggles the row's group in the
 * adapter's selection map and posts code 3 so that ChatActivityHandler recounts the selection.
 */
package app.chat.listener;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import app.chat.ChatGroupMessageEntry;
import app.telvivex.db.ChatGroupDao;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.sentry.R;

public class ChatActivityItemClickListener implements AdapterView.OnItemClickListener {

    public final ChatActivity activity;

    public ChatActivityItemClickListener(final ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        if (view == null) return;
        // Taps on any view other than a message row layout are ignored.
        if (R.id.message_item_layout != view.getId()) return;

        if (!ChatActivity.isEditMode(activity)) {
            // The adapter must have set these tags, because a missing type or count tag fails when
            // it is unboxed to int or long.
            int type = (Integer) view.getTag(R.id.messages_item_count_textView);
            long msgCount = (Long) view.getTag(R.id.messages_item_message_textView);
            if (type == 0) {
                ChatGroupMessageEntry item = (ChatGroupMessageEntry) view.getTag(R.id.messages_item_icon_imageView);
                ChatActivity.accessOpenChat(activity, item.group, false, msgCount);
            } else if (-1 == type) {
                Intent intent = new Intent(activity, SecretaryListViewActivity.class);
                activity.startActivity(intent);
            } else {
                // Any other type names a group kind. When no group of that type is stored, the tap
                // opens nothing but still leaves search mode.
                ChatGroup group = ChatGroupDao.getGroupByType(activity, type);
                if (null != group) {
                    ChatActivity.accessOpenChat(activity, group, true, msgCount);
                }
            }

            ChatActivity.setSearchMode(activity, false);

        } else {
            // set the checkbox status
            CheckBox selectCheckBox = (CheckBox) view.findViewById(R.id.messages_item_checkbox);
            ChatGroupMessageEntry gmm = (ChatGroupMessageEntry) selectCheckBox.getTag();
            activity.selectedItems = ChatActivity.getAdapter(activity).getSelectedMessages();

            // Selection is keyed by the entry's group id, so a second tap on the same row removes
            // it and unchecks the box.
            if (activity.selectedItems.get(gmm.group.id) == null) {
                activity.selectedItems.put(gmm.group.id, gmm);
                selectCheckBox.setChecked(true);
            } else {
                activity.selectedItems.remove((Integer) gmm.group.id);
                selectCheckBox.setChecked(false);
            }
            Message m = new Message();
            m.what = 3;
            ChatActivity.getHandler(activity).sendMessage(m);
        }
    }
}

/*
 * Handles a tap on a chat row in the fragment's list, reading the row's group id, message id and
 * entry from view tags. When the fragment's first-shown flag is false the tap opens a chat; when
 * true it toggles the row's checkbox in the fragment's checked map and posts message 3 to the
 * fragment's handler.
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
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.sentry.R;

/**
 * Listener for clicking a chat item in the ChatFragment ListView.
 */
public class FragmentItemClickListener implements AdapterView.OnItemClickListener {

    public final ChatFragment fragment;

    public FragmentItemClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on any view other than the row layout itself are ignored.
        if (null == view) return;
        if (R.id.message_item_layout != view.getId()) return;
        if (!ChatFragment.isFirstShown(fragment)) {
            ChatGroup group;
            // Both tags must be set on the row: unboxing a missing tag throws NullPointerException
            // and a tag of another type throws ClassCastException.
            int groupId = (Integer) view.getTag(R.id.messages_item_count_textView);
            long msgId = (Long) view.getTag(R.id.messages_item_message_textView);
            // Group id 0 takes the group from the entry stored on the row and opens with false; a
            // positive id is looked up in the table and opens with true.
            if (groupId == 0) {
                ChatGroupMessageEntry groupMessageEntry =
                        (ChatGroupMessageEntry) view.getTag(R.id.messages_item_icon_imageView);
                group = groupMessageEntry.group;
                ChatFragment.openChatListOf(fragment, group, false, msgId);
            } else if (-1 == groupId) {
                // -1 marks the secretary entry
                Intent i = new Intent(fragment.getActivity(), SecretaryListViewActivity.class);
                fragment.startActivity(i);
            } else {
                group = ChatGroupDao.getGroupById(fragment.getActivity(), groupId);
                // When the lookup gives null nothing opens, but the flag below is still cleared.
                if (null != group) ChatFragment.openChatListOf(fragment, group, true, msgId);
            }
            // Runs after every branch of the open path, including the secretary screen.
            ChatFragment.setFirstShown(fragment, false);
        } else {
            CheckBox chatChexCb = (CheckBox) view.findViewById(R.id.messages_item_checkbox);
            ChatGroupMessageEntry item = (ChatGroupMessageEntry) chatChexCb.getTag();
            // The map is replaced by the adapter's current checked items before the toggle, so the
            // toggle works on the adapter's view of the selection.
            fragment.chatMap = ChatFragment.getEntryAdapter(fragment).getCheckedItems();
            // Keyed by group id: an absent key adds the entry and checks the box, a present one
            // removes it and unchecks.
            if (fragment.chatMap.get(item.group.id) == null) {
                fragment.chatMap.put(item.group.id, item);
                chatChexCb.setChecked(true);
            } else {
                fragment.chatMap.remove(Integer.valueOf(item.group.id));
                chatChexCb.setChecked(false);
            }
            Message msg = new Message();
            msg.what = 3;
            // Message 3 tells the fragment's handler the selection changed.
            ChatFragment.getHandlerOf(fragment).sendMessage(msg);
        }
    }
}

/*
 * Handles long presses on rows of the fragment's message list. It reads the row's data from view
 * tags and asks the fragment to open a long-click dialog of a chosen kind. Only views with id
 * message_item_layout are handled, and nothing happens while ChatFragment.isFirstShown reports
 * true.
 */
package app.chat.listener;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.chat.ChatGroupMessageEntry;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.sentry.R;

/**
 * 消息列表的长按事件
 */
public class ChatFragmentItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final ChatFragment fragment;

    public ChatFragmentItemLongClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == null) { return false; }
        int viewId = view.getId();
        if (R.id.message_item_layout != viewId) {
            return false;
        }

        if (ChatFragment.isFirstShown(fragment)) {
            return false;
        }

        // The tag on the count view picks the case: 0 means a group entry row, and -1 opens kind 2
        // with an empty bundle. Any other value returns false, so the press is not consumed.
        int isTop = (Integer) view.getTag(R.id.messages_item_count_textView);
        String name = (String) view.getTag(R.id.messages_item_name_textView);
        Bundle bundle = new Bundle();

        if (0 == isTop) {
            ChatGroupMessageEntry entry = (ChatGroupMessageEntry) view.getTag(R.id.messages_item_icon_imageView);
            bundle.putSerializable("chatMessage", entry);
            bundle.putSerializable("name", name);
            // Group types 0, 9 and 10 open kind 3 and all others open kind 1. For example,
            // groupType 9 opens kind 3 with the entry and name in the bundle.
            if (0 == entry.group.groupType || 9 == entry.group.groupType || 10 == entry.group.groupType) {
                fragment.createLongClickDialog(3, bundle);
            } else {
                fragment.createLongClickDialog(1, bundle);
            }
        } else if (-1 == isTop) {
            fragment.createLongClickDialog(2, bundle);
        } else {
            return false;
        }
        return true;
    }
}

/*
 * Handles long presses on list rows by opening one of the activity's numbered dialogs, passing the
 * row's entry and title in a bundle. It returns true only when a dialog is shown. In edit mode,
 * for other views, or for row types other than 0 and -1, it returns false and leaves the press
 * unconsumed.
 */
package app.chat.listener;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.chat.ChatGroupMessageEntry;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.sentry.R;

public class ChatActivityItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final ChatActivity activity;

    public ChatActivityItemLongClickListener(final ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (view == null) return false;
        if (R.id.message_item_layout != view.getId()) return false;

        if (!ChatActivity.isEditMode(activity)) {
            int type = (Integer) view.getTag(R.id.messages_item_count_textView);
            String groupTitle = (String) view.getTag(R.id.messages_item_name_textView);
            Bundle bundle = new Bundle();
            if (type == 0) {
                ChatGroupMessageEntry item = (ChatGroupMessageEntry) view.getTag(R.id.messages_item_icon_imageView);
                bundle.putSerializable("chatMessage", item);
                bundle.putSerializable("name", groupTitle);
                int groupType = item.group.groupType;
                // Group types 0, 9 and 10 are the three types for which ChatGroupActionListener's
                // first option places a call. They get dialog 3, and every other group type gets
                // dialog 1.
                if (groupType == 0 || 9 == groupType || 10 == groupType) {
                    activity.showDialog(3, bundle);
                } else {
                    activity.showDialog(1, bundle);
                }
            } else if (-1 == type) {
                // The secretary row gets dialog 2 with an empty bundle.
                activity.showDialog(2, bundle);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}

/*
 * Long-press listener for chat list rows that passes the pressed view to the activity's
 * messageLongClickListener. It returns true regardless of that call's result, so every long press
 * counts as consumed.
 */
package app.chat.listener;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final ChatListViewActivity activity;

    public ChatListItemLongClickListener(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.messageLongClickListener.onLongClick(view);
        return true;
    }
}

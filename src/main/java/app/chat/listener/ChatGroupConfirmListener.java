/*
 * Dialog listener for a group that acts only on option 0. That option opens the same delete
 * confirmation, with the stored entry and text, that ChatGroupActionListener shows for its option
 * 1. Any other index is ignored.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.chat.ChatGroupMessageEntry;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;

public class ChatGroupConfirmListener implements DialogInterface.OnClickListener {

    public final ChatActivity activity;
    public final ChatGroupMessageEntry item;
    public final String text;

    public ChatGroupConfirmListener(final ChatActivity activity, final ChatGroupMessageEntry item, final String text) {
        this.activity = activity;
        this.item = item;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ChatActivity.accessShowDeleteConfirmDialog(activity, item, text);
                break;
            default:
                break;
        }
    }
}

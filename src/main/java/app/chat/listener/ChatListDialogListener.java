package app.chat.listener;

import android.content.DialogInterface;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListDialogListener implements DialogInterface.OnClickListener {

    public final ChatListViewActivity activity;

    public ChatListDialogListener(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button of the dialog starts locating, because which is not checked.
        ChatListViewActivity.getChatFileHelper(activity).startLocating();
    }
}

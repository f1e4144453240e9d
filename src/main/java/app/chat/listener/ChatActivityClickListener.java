/*
 * Click listener tied to a ChatActivity; its onClick body is empty, so a click on a view that uses
 * it triggers nothing.
 */
package app.chat.listener;

import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatActivity;

public class ChatActivityClickListener implements View.OnClickListener {

    public final ChatActivity activity;

    public ChatActivityClickListener(final ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}

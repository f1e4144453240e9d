/*
 * Holds the chat fragment for message-list clicks, but onClick has an empty body, so a click
 * routed here changes nothing.
 */
package app.chat.listener;

import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatFragment;

/**
 * 消息列表，事件的处理
 */
public class ChatFragmentClickListener implements View.OnClickListener {
    public final ChatFragment fragment;

    public ChatFragmentClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

    }
}

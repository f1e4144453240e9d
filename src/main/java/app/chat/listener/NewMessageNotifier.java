/*
 * Core service callback that, on each event, posts message 1 to the chat fragment's handler unless
 * one is already queued.
 */
package app.chat.listener;

import app.broadcast.Callback;
import app.util.Logger;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

/**
 * Triggered when a new message is received by the core service listener.
 */
public class NewMessageNotifier implements Callback {

    public final FragmentServiceConnection owner;

    public NewMessageNotifier(FragmentServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent() {
        // The hasMessages test collapses a burst of events into one pending message 1.
        if (!ChatFragment.getHandlerOf(owner.fragment).hasMessages(1)) {
            Logger.info("ChatFragment", "new message in");
            ChatFragment.getHandlerOf(owner.fragment).sendEmptyMessage(1);
        }
    }
}

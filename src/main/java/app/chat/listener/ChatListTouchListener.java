/*
 * Touch listener that hands every event's action code to the activity's talk-touch handling. It
 * returns true, consuming the events so that the view's own click handling gets none.
 */
package app.chat.listener;

import android.view.MotionEvent;
import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListTouchListener implements View.OnTouchListener {

    public final ChatListViewActivity activity;

    public ChatListTouchListener(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ChatListViewActivity.handleTalkTouchOf(activity, event.getAction());
        return true;
    }

}

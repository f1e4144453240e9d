/*
 * Close button listener that sets RESULT_OK before finishing, since a result set after finish
 * would not reach the calling activity.
 */
package app.chat.listener;

import android.app.Activity;
import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListCloseListener implements View.OnClickListener {

    public final ChatListViewActivity activity;

    public ChatListCloseListener(final ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}

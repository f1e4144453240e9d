/*
 * Opens the unread-messages screen on click, passing the current chat group, friend and display
 * name as the extras chatGroup, friend and name.
 */
package app.chat.listener;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.nativechat.unread.ChatListViewActivityUnreadMsg;

public class UnreadMsgClickListener implements View.OnClickListener {
  private final ChatListViewActivity activity;

  public UnreadMsgClickListener(ChatListViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(activity, ChatListViewActivityUnreadMsg.class);
    intent.putExtra("chatGroup", activity.chatGroup);
    intent.putExtra("friend", activity.friend);
    intent.putExtra("name", activity.displayName);
    activity.startActivity(intent);
  }
}

/*
 * Hides the tip layout when its view is clicked and records that the tip is no longer shown.
 */
package app.chat.listener;

import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListHideListener implements View.OnClickListener {
  private final ChatListViewActivity activity;

  public ChatListHideListener(ChatListViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    ChatListViewActivity.getTipLayout(activity).setVisibility(View.GONE);
    ChatListViewActivity.setTipShown(activity, false);
  }
}

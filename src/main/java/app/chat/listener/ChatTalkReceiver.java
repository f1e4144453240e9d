/*
 * Stops the talk activity when a broadcast reports an incoming call or an unreachable connection;
 * any other action is ignored.
 */
package app.chat.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.chat.nativechat.ChatTalkActivity;

public class ChatTalkReceiver extends BroadcastReceiver {
  private final ChatTalkActivity activity;

  public ChatTalkReceiver(ChatTalkActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Both recognised actions end in the same requestStop call.
    if (BroadcastActions.actionChatTalkActivityCallIn.equals(intent.getAction())) {
   	  activity.requestStop();
    } else if (BroadcastActions.actionConnectStateNoreach.equals(intent.getAction())) {
      activity.requestStop();
    }
  }
}

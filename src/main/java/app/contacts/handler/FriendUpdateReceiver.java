/*
 * Refreshes the friend info on the private contact detail screen when the call-log-changed
 * broadcast arrives, and ignores other actions. Comparing from the constant's side turns a null
 * action into false rather than an exception.
 */
package app.contacts.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class FriendUpdateReceiver extends BroadcastReceiver
{
  public final PrivateContactDetailActivity activity;

  public FriendUpdateReceiver(PrivateContactDetailActivity activity) {
      this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
      if (BroadcastActions.actionCallLogChanged.equals(intent.getAction())) {
          PrivateContactDetailActivity.refreshFriendInfo(activity);
      }
  }
}

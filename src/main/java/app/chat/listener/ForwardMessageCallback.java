/*
 * Opens a location message once a permission request completes, passing the stored text, activity,
 * message and flag unchanged to ChatMessageOpener.openLocation. The result is not checked, and the
 * flagged callback does nothing.
 */
package app.chat.listener;

import android.app.Activity;

import app.perm.PermissionHelper;
import ws.cysano.im.model.messages.ChatGroupMessage;

public final class ForwardMessageCallback implements PermissionHelper.ResultCallback {
  private final String text;
  private final Activity activity;
  private final ChatGroupMessage message;
  private final boolean flag;

  public ForwardMessageCallback(String text, Activity activity, ChatGroupMessage message,
      boolean flag) {
    this.text = text;
    this.activity = activity;
    this.message = message;
    this.flag = flag;
  }

  @Override
  public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {

  }

  @Override
  public void onComplete(PermissionHelper.PermissionResult result) {
    ChatMessageOpener.openLocation(text, activity, message, flag);
  }
}

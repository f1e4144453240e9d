/*
 * Opens a video message once a permission request completes, passing the stored activity, text and
 * message to ChatMessageOpener.openVideo. The result is not checked, and the flagged callback does
 * nothing.
 */
package app.chat.listener;

import android.app.Activity;

import app.perm.PermissionHelper;
import ws.cysano.im.model.messages.ChatGroupMessage;

public final class ShareMessageCallback implements PermissionHelper.ResultCallback {
  private final Activity activity;
  private final String text;
  private final ChatGroupMessage message;

  public ShareMessageCallback(Activity activity, String text, ChatGroupMessage message) {
    this.activity = activity;
    this.text = text;
    this.message = message;
  }

  @Override
  public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {

  }

  @Override
  public void onComplete(PermissionHelper.PermissionResult result) {
    ChatMessageOpener.openVideo(activity, text, message);
  }
}

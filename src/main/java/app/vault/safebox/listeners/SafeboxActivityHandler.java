/*
 * Maps numeric message codes sent to the vault activity's handler onto actions on that activity:
 * closing the progress dialog, starting a backup, showing a timeout dialog, or passing the message
 * bundle on for state, progress and part-number handling. Each case reaches the activity through
 * static access helpers on SafeboxActivity.
 */
package app.vault.safebox.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import ws.cysano.im.ui.vault.SafeboxActivity;
import ws.cysano.sentry.R;

    public class SafeboxActivityHandler extends Handler {
  public final SafeboxActivity activity;
  
  public SafeboxActivityHandler(SafeboxActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message message) {
    // Codes without a case go to the default branch and return without doing anything.
    switch (message.what) {
    default:
      return;
    // Codes 12 and 11 share one branch, which closes the progress dialog before the backup starts.
    case 12:
    case 11:
      activity.dismissProgressDialog();
      SafeboxActivity.accessStartBackup(activity);
      return;
    case 16:
      CustomDialog customDialog = new CustomDialog(activity);
      customDialog.setTitle(R.string.timeout_title);
      customDialog.showMessageResource(R.string.timeout_content);
      // No listener is passed for the single button.
      customDialog.showSingleButton(R.string.ok, null);
      customDialog.show();
      return;
    case 601:
      activity.dismissProgressDialog();
      return;
    case 602:
      Logger.info(SafeboxActivity.logTag, "获取CloudEncrypt AES key失败，稍后再试！");
      return;
    case 401: 
      // This runs before the service check, so it happens even when the rest of the branch is
      // skipped.
      SafeboxActivity.accessEnableSync(activity);
      // Nothing to show until the service is bound
      if (SafeboxActivity.accessService(activity) == null)
        return;
      activity.dismissProgressDialog();
      Bundle bundle = message.getData();
      SafeboxActivity.accessHandleStateChange(activity, bundle);
      return;
    case 402: 
      bundle = message.getData();
      activity.dismissProgressDialog();
      // The progress and part-number cases pass the service on without the null check that code
      // 401 makes.
      activity.updateProgress(SafeboxActivity.accessService(activity), bundle);
      return;
    case 403: 
      bundle = message.getData();
      activity.dismissProgressDialog();
      SafeboxActivity.accessReadPartNo(activity, SafeboxActivity.accessService(activity), bundle);
      break;
    }

  }
}

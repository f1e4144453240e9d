/*
 * Permission callback that opens the number-choosing flow from the get-a-number screen when the
 * request completes; a flagged completion is ignored, so nothing opens on that path.
 */
package app.telvivex.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;

public class GetNumberDialogListener implements PermissionHelper.ResultCallback {
  public final PrivateGetAPhoneNumberActivity activity;

  public GetNumberDialogListener(PrivateGetAPhoneNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(PermissionHelper.PermissionResult result) {
    PrivateGetAPhoneNumberActivity.startChooseNumber(activity);
  }

  @Override
  public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean allForeverDenied) {

  }
}

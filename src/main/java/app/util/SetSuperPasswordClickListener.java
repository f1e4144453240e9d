/*
 * Click handler that opens SetSuperPasswordAlertActivity without extras or a result request and
 * then dismisses the CustomDialog it was given.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;

public final class SetSuperPasswordClickListener implements View.OnClickListener {
  public final Activity activity;
  public final CustomDialog dialog;

  public SetSuperPasswordClickListener(Activity activity, CustomDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, SetSuperPasswordAlertActivity.class);
    activity.startActivity(intent);
    // The dialog is dismissed only after startActivity returns.
    dialog.dismiss();
  }
}

/*
 * Click handler that opens ReSetSuperPasswordFirstActivity with from set to resetpwd, expecting a
 * result under request code 2, and then dismisses the dialog.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public final class ResetPasswordClickListener implements View.OnClickListener {
  public final Activity activity;
  public final CustomDialog dialog;

  public ResetPasswordClickListener(Activity activity, CustomDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
    intent.putExtra("from", "resetpwd");
    activity.startActivityForResult(intent, 2);
    // The dialog is dismissed only after startActivityForResult returns.
    dialog.dismiss();
  }
}

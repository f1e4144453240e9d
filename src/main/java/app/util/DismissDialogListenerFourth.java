/*
 * Click handler whose only action is dismissing the CustomDialog it holds, for any clicked view.
 */
package app.util;

import android.view.View;

import app.ui.dialog2.CustomDialog;

public final class DismissDialogListenerFourth implements View.OnClickListener {
  public final CustomDialog dialog;

  public DismissDialogListenerFourth(CustomDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}

/*
 * Clears the whole password field of the receive-call screen when the key tagged "delete" is
 * long-pressed; any other tag, or a null tag, does nothing.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class KeypadLongClickListener implements View.OnLongClickListener{
  public final PrivateReceiveCallActivity activity;

  public KeypadLongClickListener(PrivateReceiveCallActivity activity){
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View v) {
    String str = (String) v.getTag();
    if (str != null && str.equals("delete")) {
      PrivateReceiveCallActivity.getPasswordEdit(activity).setText("");
    }
    // Returning false marks the long press as not consumed.
    return false;
  }

}

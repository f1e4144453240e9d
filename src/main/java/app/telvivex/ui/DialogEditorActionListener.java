/*
 * Once a permission request completes, replays a search editor action on the number-selection
 * screen for the stored text view, as if the keyboard's search key was pressed; the flagged
 * completion callback does nothing.
 */
package app.telvivex.ui;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class DialogEditorActionListener implements PermissionHelper.ResultCallback {
  public final PrivateSelectPhoneNumberActivity activity;
  public final TextView view;

  public DialogEditorActionListener(PrivateSelectPhoneNumberActivity activity, TextView view) {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public void onComplete(PermissionHelper.PermissionResult result) {
    activity.onEditorAction(view, EditorInfo.IME_ACTION_SEARCH, null);
  }

  @Override
  public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean allForeverDenied) {

  }
}

/*
 * Reloads the contacts list once a permission request completes, whatever the result; the flagged
 * callback does nothing.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChooseAllContactsActivity;

public class ContactsSelectListener implements PermissionHelper.ResultCallback {
  private final ChooseAllContactsActivity activity;

  public ContactsSelectListener(ChooseAllContactsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {

  }

  @Override
  public void onComplete(PermissionHelper.PermissionResult result) {
    ChooseAllContactsActivity.reloadList(activity);
  }
}

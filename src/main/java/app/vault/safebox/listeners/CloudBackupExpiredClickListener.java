/*
 * Sets the vault activity's menu-pending-close flag and then opens the cloud backup expired screen
 * when a view is clicked.
 */
package app.vault.safebox.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupExpiredActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;

    public class CloudBackupExpiredClickListener implements View.OnClickListener {
  public final SafeboxActivity activity;
  
  public CloudBackupExpiredClickListener(SafeboxActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    SafeboxActivity.accessSetMenuPendingClose(activity, true);
    // Unlike the backup operation listeners, this intent carries no extras.
    Intent intent = new Intent(activity, CloudBackupExpiredActivity.class);
    activity.startActivity(intent);
  }
}

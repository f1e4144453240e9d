/*
 * Sets the vault activity's menu-pending-close flag and then starts the cloud backup operation
 * screen when a view is clicked.
 */
package app.vault.safebox.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;

    public class AlbumBackupOperationClickListener implements View.OnClickListener {
  public final SafeboxActivity activity;
  
  public AlbumBackupOperationClickListener(SafeboxActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    SafeboxActivity.accessSetMenuPendingClose(activity, true);
    Intent intent = new Intent(activity, CloudBackupOperationActivity.class);
    // This passes the same boolean extra as AlbumBackupClickListener, so the two listeners launch
    // the target screen in the same way.
    intent.putExtra("fromAlbum", true);
    activity.startActivity(intent);
  }
}

/*
 * Opens the cloud backup operation screen from the vault activity when a view is clicked, setting
 * the activity's menu-pending-close flag before launching.
 */
package app.vault.safebox.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;

    public class AlbumBackupClickListener implements View.OnClickListener {
  public final SafeboxActivity activity;
  
  public AlbumBackupClickListener(SafeboxActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    SafeboxActivity.accessSetMenuPendingClose(activity, true);
    Intent intent = new Intent(activity, CloudBackupOperationActivity.class);
    // The same extra key and value are used by every album backup listener here, so the target
    // screen gets the same launch from each.
    intent.putExtra("fromAlbum", true);
    activity.startActivity(intent);
  }
}

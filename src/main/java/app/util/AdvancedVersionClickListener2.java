/*
 * Click handler that opens the advanced version screen, switching to the vault variant when
 * AppInstalledUtil.isVaultPackage is true for the held activity.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public final class AdvancedVersionClickListener2 implements View.OnClickListener {
  public final Activity activity;

  public AdvancedVersionClickListener2(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, AdvancedVersionActivity.class);
    // The default intent is replaced here, so the vault check alone decides which screen starts.
    if (AppInstalledUtil.isVaultPackage(activity)) {
      intent = new Intent(activity, VaultAdvancedVersionActivity.class);
    }
    activity.startActivity(intent);
  }
}

/*
 * Opens the upgrade screen from SinglePhotoActivity1, choosing the vault variant of the
 * advanced-version activity when the app is a vault package.
 */
package app.album.ui;

import android.content.Intent;
import android.view.View;

import app.util.AppInstalledUtil;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class UpgradeClickListener implements View.OnClickListener {
    public final SinglePhotoActivity1 activity;

    public UpgradeClickListener(SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent(activity, AdvancedVersionActivity.class);
        // The plain AdvancedVersionActivity intent is the default and is replaced only when
        // AppInstalledUtil.isVaultPackage is true.
        if (AppInstalledUtil.isVaultPackage(activity)) {
            intent = new Intent(activity, VaultAdvancedVersionActivity.class);
        }
        activity.startActivity(intent);
    }
}

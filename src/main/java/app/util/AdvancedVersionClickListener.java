/*
 * Click handler that opens the advanced-version screen from the held activity, switching to the
 * vault variant when AppInstalledUtil.isVaultPackage returns true.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public final class AdvancedVersionClickListener implements View.OnClickListener {
    public final Activity activity;

    public AdvancedVersionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AdvancedVersionActivity.class);
        // The default intent is replaced here, so only the vault screen starts in that case.
        if (AppInstalledUtil.isVaultPackage(activity)) {
            intent = new Intent(activity, VaultAdvancedVersionActivity.class);
        }
        activity.startActivity(intent);
    }
}

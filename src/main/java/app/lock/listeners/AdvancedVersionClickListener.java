/*
 * Opens the advanced-version introduction screen when the bound view is clicked, and picks the
 * Vault variant of that screen when AppInstalledUtil reports the Vault package.
 */
package app.lock.listeners;

import android.content.Intent;
import android.view.View;

import app.util.AppInstalledUtil;
import ws.cysano.im.ui.others.SecuritySettingsActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class AdvancedVersionClickListener implements View.OnClickListener {

    public final SecuritySettingsActivity activity;

    public AdvancedVersionClickListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The plain screen is the default; the Vault check below only replaces the intent, so
        // every other package lands here.
        Intent targetIntent = new Intent(activity, AdvancedVersionActivity.class);
        if (AppInstalledUtil.isVaultPackage(activity)) {
            targetIntent = new Intent(activity, VaultAdvancedVersionActivity.class);
        }
        // 跳转到高级版介绍界面
        activity.startActivity(targetIntent);
    }
}

/*
 * On click, leaves the logo settings screen for the advanced-version screen, switching to the
 * vault variant when the app is detected as the vault package.
 */
package app.lock.listeners;

import android.content.Intent;
import android.view.View;

import app.util.AppInstalledUtil;
import ws.cysano.im.ui.others.ChangeLogoSetActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class AdvancedVersionClickListener2 implements View.OnClickListener {

	public final ChangeLogoSetActivity activity;

	public AdvancedVersionClickListener2(ChangeLogoSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AdvancedVersionActivity.class);
		// The default intent is built first and only replaced when the vault check passes.
		if (AppInstalledUtil.isVaultPackage(activity)) {
			intent = new Intent(activity, VaultAdvancedVersionActivity.class);
		}
		activity.startActivity(intent);
		// Finishing after the start removes the settings screen from the back stack, so back skips
		// it.
		activity.finish();
	}

}

/*
 * Click handler that closes its dialog and opens the advanced-version screen from the lock-screen
 * activity. The vault package opens the vault variant instead.
 */
package app.applock;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.applockmanager.AppLockScreenActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class ScreenUpgradeListener implements View.OnClickListener {
	public final AppLockScreenActivity activity;
	public final CustomDialog dialog;

	public ScreenUpgradeListener(AppLockScreenActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Intent intent = new Intent(activity, AdvancedVersionActivity.class);
		// AdvancedVersionActivity is the default; the intent is swapped only when AppInstalledUtil
		// reports the vault package.
		if (AppInstalledUtil.isVaultPackage(activity)) {
			intent = new Intent(activity, VaultAdvancedVersionActivity.class);
		}
		activity.startActivity(intent);
	}
}

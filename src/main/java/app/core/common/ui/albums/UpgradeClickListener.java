package app.core.common.ui.albums;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.AppInstalledUtil;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

/**
 * Opens the upgrade screen that matches the installed package, from any screen (as the photo
 * screen's app.album.ui.UpgradeClickListener does from that one).
 */
public class UpgradeClickListener implements View.OnClickListener {
	public final Activity activity;

	public UpgradeClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AppInstalledUtil.isVaultPackage(activity)
				? VaultAdvancedVersionActivity.class : AdvancedVersionActivity.class);
		activity.startActivity(intent);
	}
}

/*
 * Click handler on the album list screen that opens the upgrade page: it targets the advanced
 * version activity by default and the vault variant when the premium check reports disabled, then
 * starts the chosen intent.
 */
package app.album.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import app.util.AppInstalledUtil;
import ws.cysano.im.ui.albums.AlbumDataListActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class UpgradeClickListener2 implements OnClickListener {
	public final AlbumDataListActivity activity;

	public UpgradeClickListener2(AlbumDataListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AdvancedVersionActivity.class);
		if (AppInstalledUtil.isPremiumDisabled(activity)) {
			intent = new Intent(activity, VaultAdvancedVersionActivity.class);
		}
		activity.startActivity(intent);
	}
}

/*
 * Click handler that opens the upgrade screen from the albums activity: it builds an intent for
 * the advanced version activity, swaps in the vault variant when the premium check reports
 * disabled, and then starts it.
 */
package app.album.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import app.util.AppInstalledUtil;
import ws.cysano.im.ui.albums.AlbumsActivity1;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class AlbumsUpgradeListener implements OnClickListener {
	public final AlbumsActivity1 activity;

	public AlbumsUpgradeListener(AlbumsActivity1 activity) {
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

package ws.cysano.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.telvivex.db.SettingPrefs;
import app.util.FileUtils;
import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;
import ws.cysano.im.web.WebServer;
import ws.cysano.sentry.R;

/** The upgrade screen asks the update server for the app's version, downloads it and offers to install it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		WebServer.get().clearPackages();
		// The device's shared storage is mounted, where downloads go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs first (by name), as it downloads: DownloadHelper keeps its folder in a static field, set
	 * from the first test's device folder, and Robolectric gives each test another.
	 */
	@Test
	public void upgradeSaysWhenNoneIsNewerAndDownloadsAndOffersToInstallANewerOne() throws Exception {
		Activity upgrade = upgradeScreen(SignUpTest.signUp("Alice", "secret123"));
		tapUpgrade(upgrade);
		assertEquals(AccountSettingsTest.getString(R.string.upgrade_time_out), AccountSettingsTest.latestDialogMessage());

		byte[] apk = "a newer package".getBytes("UTF-8");
		WebServer.get().putPackage("cysaNo", FileUtils.getChannel(upgrade), "9.9.9", apk);
		tapUpgrade(upgrade);
		// "Download from": direct download.
		AlertDialog from = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(from);
		shadowOf(from).clickOnItem(1);
		AppStarter.settle();

		long id = SettingPrefs.getLong2("upgrade_formal_version_download_id", upgrade);
		systemDownloads(upgrade, id);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the install is offered", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals("cysaNo_9.9.9_" + apk.length + ".apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	/**
	 * With a newer version and too little free space to download it, the check ends with the
	 * failure. Downloads nothing, so the folder of the test before does.
	 */
	@Test
	public void upgradeWithoutRoomForTheDownloadSaysItFailed() throws Exception {
		Activity upgrade = upgradeScreen(SignUpTest.signUp("Alice", "secret123"));
		WebServer.get().putPackage("cysaNo", FileUtils.getChannel(upgrade), "9.9.9", "another newer package".getBytes("UTF-8"));
		// 1 MB free of the app's storage
		ShadowStatFs.registerStats(upgrade.getExternalFilesDir(null), 1 << 20, 256, 256);
		tapUpgrade(upgrade);
		assertFalse(((UpgradeFormalVersionActivity) upgrade).progressDialog.isShowing());
		assertEquals(AccountSettingsTest.getString(R.string.upgrade_download_error), AccountSettingsTest.latestDialogMessage());
	}

	/** The upgrade screen, as the vault menu's row opens it. */
	private static Activity upgradeScreen(FragmentActivity main) {
		Activity upgrade = AppStarter.follow(new Intent(main, UpgradeFormalVersionActivity.class));
		assertEquals(UpgradeFormalVersionActivity.class, upgrade.getClass());
		return upgrade;
	}

	/** Taps Upgrade and waits for the check, which runs on its own thread. */
	private static void tapUpgrade(Activity upgrade) {
		upgrade.findViewById(R.id.btn_upgrade_version).performClick();
		for (int i = 0; i < 10 && ((UpgradeFormalVersionActivity) upgrade).progressDialog.isShowing(); i++) {
			AppStarter.settle();
		}
	}

	/**
	 * Does what the system's download service does with the app's request: fetches its address into
	 * its destination and announces the download complete.
	 */
	private static void systemDownloads(Context context, long id) throws Exception {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(manager);
		DownloadManager.Request request = shadow.getRequest(id);
		assertNotNull("the package is being downloaded", request);
		Uri destination = shadowOf(request).getDestination();
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
				OutputStream out = new FileOutputStream(destination.getPath())) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		AppStarter.settle();
	}
}

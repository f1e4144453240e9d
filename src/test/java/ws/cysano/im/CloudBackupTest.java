package ws.cysano.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.aeskey.BackupTaskDao;
import app.aeskey.database.DatabaseManager;
import app.aeskey.db.DatabaseHelper;
import app.aeskey.db.DbManager;
import app.cloud.transfer.BackupTask;
import app.core.AppState;
import app.dao.PurchaseInfo;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.ui.dialog2.CustomDialog;
import k.a.a.h.crypto.AesKeyCipher;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;
import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;
import ws.cysano.im.ui.guide_page.GuidePageCloudStorageActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.sentry.R;

/** Cloud backup and restore, from the app's cloud screens, through the app's core service. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

	@Before
	public void freshDevice() throws ReflectiveOperationException {
		SignUpTest.freshStart();
		// The server stand-in lives on across tests, and accounts with no linked e-mail share one cloud
		// space (they have no space url, the cloud calls' token): it starts empty again.
		java.lang.reflect.Field cloud = CoreServer.class.getDeclaredField("cloudFiles");
		cloud.setAccessible(true);
		((java.util.Map<?, ?>) cloud.get(CoreServer.get())).clear();
		closeBackupDatabases();
	}

	/** The backup databases' helpers are static: a new device opens its own. */
	static void closeBackupDatabases() {
		for (DatabaseHelper helper : new DatabaseHelper[] {DatabaseHelper.instance, DbManager.helper, DatabaseManager.dbHelper}) {
			if (helper != null) {
				helper.close();
			}
		}
		DatabaseHelper.instance = DbManager.helper = DatabaseManager.dbHelper = DatabaseManager.instance = null;
	}

	/**
	 * The job: with the premium plan paid, a vault photo is backed up from the cloud screens; the
	 * run sends the photo and the backup's lists (BCL, BTL) and ends "completed". On a new device
	 * (no photo, no backup databases) a restore from the restore screen brings the photo back.
	 */
	@Test
	public void vaultPhotoBackedUpAndRestoredOnANewDevice() throws Exception {
		SignUpTest.signUp("Eve", "975310");
		CMCoreService service = startCoreService();
		buyPremium();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), photo(3000));
		Activity backup = openBackupScreen();
		backup.findViewById(R.id.backup_tv).performClick();
		settleCore();
		assertEquals(Arrays.asList(backup.getString(R.string.Key_6285_backup_completed_up), sizeWithModuleDb(3000)),
				endState(AppStarter.visibleTexts(backup), R.string.Key_6279_uploading));
		assertArrayEquals(photo(3000), fromCloud("photo/p1.jpg"));
		assertNotNull(fromCloud(CookieKeys.remoteDir + CookieKeys.bclFileName));
		assertNotNull(fromCloud(CookieKeys.remoteDir + CookieKeys.btlFileName));

		// A new device: no photo, no backup databases (the cloud is kept).
		photo.delete();
		closeBackupDatabases();
		for (String name : new String[] {"BTL_2015.db", "BCL.db", "MSGCloud.db"}) {
			service.deleteDatabase(name);
		}
		assertNull(BackupTaskDao.getLatestTask(service));
		// Opened directly: the choose screen copies the downloaded BTL_2015.db into the device's
		// /data/data/<package>/databases/, a folder Robolectric doesn't have.
		Activity restore = Robolectric.buildActivity(CloudRestoreOperationActivity.class).setup().get();
		AppStarter.settle();
		restore.findViewById(R.id.restore_tv).performClick();
		settleCore();
		// "Restoring replaces the data on this device. Continue?": Yes.
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		settleCore();
		assertEquals(Arrays.asList(restore.getString(R.string.Key_6296_restore_complete), sizeWithModuleDb(3000)),
				endState(AppStarter.visibleTexts(restore), R.string.Key_6288_restore_downloading));
		assertArrayEquals(photo(3000), Files.readAllBytes(photo.toPath()));
		assertNotNull("the backup list came back", BackupTaskDao.getLatestTask(service));
		assertEquals(0, service.restoreState);
	}

	/**
	 * Without a paid plan the vault is not backed up: the unpaid purchase gives no plan, and the run
	 * records its task for this device but queues nothing, sends nothing and ends idle.
	 */
	@Test
	public void withoutAPaidPlanNoVaultPhotoIsSent() throws Exception {
		SignUpTest.signUp("Ann", "135790");
		CMCoreService service = startCoreService();
		deliverPremium();
		assertEquals("", PurchaseInfo.getPlanId(service));
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "photo bytes".getBytes());
		Activity backup = openBackupScreen();
		backup.findViewById(R.id.backup_tv).performClick();
		assertTrue(AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6265_preparing_data)));
		assertEquals(1, service.backupState);
		settleCore();
		BackupTask task = BackupTaskDao.getLatestTask(backup);
		assertNotNull("the run recorded its task", task);
		assertEquals(Build.MODEL + "/android", task.deviceModel + "/" + task.platform);
		assertNull("no upload version: nothing was sent", task.message);
		assertEquals(0, service.backupState);
		assertNull(fromCloud("photo/p1.jpg"));
		assertNull(fromCloud(CookieKeys.remoteDir + CookieKeys.btlFileName));
	}

	/**
	 * The vault's Backup, for an account with a linked e-mail: its side menu's Backup row opens the
	 * cloud guide, whose "Back up now" downloads the account's cloud key from its space (where linking
	 * the e-mail put it) and opens the cloud plan screen (no plan bought yet).
	 */
	@Test
	public void vaultBackupReachesTheCloudPlanScreen() {
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp("Vera", "135790");
		PasswordResetTest.linkEmail(main, "vera@example.org");
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(R.id.safebox_top_menu_btn).performClick();
				app.util.ClickGuard.reset();
				f.getView().findViewById(R.id.safebox_rightmenu_backup_relativelayout).performClick();
			}
		}
		AppStarter.settle();
		Activity guide = VaultTest.next(main);
		assertEquals(GuidePageCloudStorageActivity.class, guide.getClass());
		guide.findViewById(R.id.new_cloud_storage_alert_btn).performClick();
		settleCore();
		Intent opened = shadowOf(guide).getNextStartedActivity();
		assertEquals(CloudPlanSubscribeActivity.class.getName(), opened == null ? null : opened.getComponent().getClassName());
		assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
		assertFalse("the cloud key came down", app.util.DateTextUtil.isEmpty(
				app.telvivex.db.SettingDatabase.getSetting(CookieKeys.cloudAesKeyKey, guide)));
	}

	/**
	 * The vault side menu's Backup with the cloud plan given: the first tap fetches the account's
	 * cloud key (the loading dialog closes), the next one backs the vault photo up; after a completed
	 * restore a tap backs up again.
	 */
	@Test
	public void vaultMenuBackupRunsWithThePlanAndAfterARestore() throws Exception {
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp("Ida", "135790");
		CMCoreService service = startCoreService();
		PasswordResetTest.linkEmail(main, "ida@example.org");
		buyPremium();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), photo(3000));
		// Back on the main screen (the e-mail's screens closed): the vault tab reads the linked e-mail
		// and binds the core service.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		// The first tap fetches the account's cloud key; its loading dialog closes.
		vaultMenuBackup(main);
		assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
		assertNull(fromCloud("photo/p1.jpg"));
		// The next one backs the vault up.
		vaultMenuBackup(main);
		assertArrayEquals(photo(3000), fromCloud("photo/p1.jpg"));
		assertEquals(0, service.backupState);

		// A restore from the restore screen, completed.
		Activity restore = Robolectric.buildActivity(CloudRestoreOperationActivity.class).setup().get();
		AppStarter.settle();
		restore.findViewById(R.id.restore_tv).performClick();
		settleCore();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		settleCore();
		assertEquals(Arrays.asList(restore.getString(R.string.Key_6296_restore_complete), sizeWithModuleDb(3000)),
				endState(AppStarter.visibleTexts(restore), R.string.Key_6288_restore_downloading));
		restore.finish();

		// A new vault photo: the vault menu's Backup sends it.
		File second = new File(AppPaths.hiddenImageDir, "p2.jpg");
		Files.write(second.toPath(), photo(1500));
		vaultMenuBackup(main);
		assertArrayEquals(photo(1500), fromCloud("photo/p2.jpg"));
	}

	/**
	 * With the plan given and too little free space for the vault's data, the vault side menu's
	 * Backup says the device is low on space, with the size it needs, and sends nothing.
	 */
	@Test
	public void vaultMenuBackupWithTooLittleFreeSpaceSaysSo() throws Exception {
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp("Rae", "135790");
		startCoreService();
		PasswordResetTest.linkEmail(main, "rae@example.org");
		buyPremium();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), photo(3000));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		vaultMenuBackup(main);
		// 1 MB free of the app's storage
		ShadowStatFs.registerStats(main.getExternalFilesDir(null), 1 << 20, 256, 256);
		vaultMenuBackup(main);

		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.Key_6328_low_free_space), dialog.titleView.getText().toString());
		String message = dialog.messageView.getText().toString();
		assertTrue(message, message.matches("Not enough space on the device for the backup \\([0-9.]+[KMG]B\\)\\."));
		assertNull(fromCloud("photo/p1.jpg"));
	}

	/**
	 * The More tab's Backup with the cloud plan given: the first tap fetches the account's cloud key
	 * and then opens the choose screen; the next one opens it at once, and its Backup sends the vault
	 * photo to the account's own cloud space.
	 */
	@Test
	public void moreTabBackupReachesTheChooseScreenAndBacksUp() throws Exception {
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp("Una", "135790");
		startCoreService();
		PasswordResetTest.linkEmail(main, "una@example.org");
		buyPremium();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), photo(3000));
		// Back on the main screen (the e-mail's screens closed): the More tab reads the linked e-mail.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		View backupRow = AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout);
		backupRow.performClick();
		settleCore();
		assertEquals(CloudOperationChooseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
		// The key kept, the next tap opens the choose screen without fetching it again.
		backupRow.performClick();
		Intent choose = shadowOf(main).getNextStartedActivity();
		assertEquals(CloudOperationChooseActivity.class.getName(), choose == null ? null : choose.getComponent().getClassName());
		Activity backup = openBackupScreen(choose);
		backup.findViewById(R.id.backup_tv).performClick();
		settleCore();
		File local = File.createTempFile("cloud", null, main.getCacheDir());
		assertTrue("the photo is in the account's space", Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(
				local.getPath(), "photo/p1.jpg", "", "", "", "",
				app.telvivex.db.SettingDatabase.getSetting(CookieKeys.spaceUrlKey, main)));
		assertArrayEquals(photo(3000), Files.readAllBytes(local.toPath()));
	}

	/**
	 * The job: a backup of the vault (a photo, a document) made on one phone is restored on a new
	 * device signed in to the same account (the server hands it the space the phone backed up to), by
	 * the first restore of its sign-in; in that session the choose screen lists the last backup and
	 * Restore. (The choose screen copies the backup list it downloads into
	 * /data/data/<package>/databases/, which Robolectric lacks: on this host it lists the list the
	 * restore brought back.)
	 */
	@Test
	public void aBackupIsRestoredOnANewDeviceOfTheAccount() throws Exception {
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp("Ola", "secret123");
		startCoreService();
		PasswordResetTest.linkEmail(main, "ola@example.org");
		buyPremium();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		File doc = new File(AppPaths.docRoot, "notes.pdf");
		photo.getParentFile().mkdirs();
		doc.getParentFile().mkdirs();
		Files.write(photo.toPath(), photo(3000));
		Files.write(doc.toPath(), photo(1200));
		// Back on the main screen: More → Backup fetches the account's cloud key, then the choose screen, Backup.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		settleCore();
		Activity backup = openBackupScreen(shadowOf(main).getNextStartedActivity());
		backup.findViewById(R.id.backup_tv).performClick();
		settleCore();
		assertEquals(Arrays.asList(backup.getString(R.string.Key_6285_backup_completed_up), sizeWithModuleDb(4200)),
				endState(AppStarter.visibleTexts(backup), R.string.Key_6279_uploading));
		// The first phone's screen goes away; the same account signs in on a new device, whose first
		// restore brings the vault back.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		closeBackupDatabases();
		main = NewDeviceLoginTest.signInRestoring("ola@example.org", "secret123");
		assertArrayEquals(photo(3000), Files.readAllBytes(photo.toPath()));
		assertArrayEquals(photo(1200), Files.readAllBytes(doc.toPath()));
		buyPremium();
		// In that session, More → Backup: the cloud guide, whose "Back up now" fetches the cloud key and
		// opens the choose screen, which lists the last backup and Restore.
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		AppStarter.settle();
		Activity guide = AppStarter.follow(shadowOf(main).getNextStartedActivity());
		assertEquals(GuidePageCloudStorageActivity.class, guide.getClass());
		guide.findViewById(R.id.new_cloud_storage_alert_btn).performClick();
		settleCore();
		Intent opened = shadowOf(guide).getNextStartedActivity();
		assertEquals(CloudOperationChooseActivity.class.getName(), opened.getComponent().getClassName());
		Activity choose = Robolectric.buildActivity(CloudOperationChooseActivity.class, opened).setup().get();
		settleCore();
		assertTrue(startsWith(AppStarter.visibleTexts(choose), choose.getString(R.string.Key_6266_last_backup)));
		assertEquals(View.VISIBLE, choose.findViewById(R.id.restore_operate_rl).getVisibility());
	}

	/** The vault tab's side menu, its Backup row tapped. */
	static void vaultMenuBackup(android.support.v4.app.FragmentActivity main) {
		SafeboxFragment vault = null;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				vault = (SafeboxFragment) f;
			}
		}
		vault.getView().findViewById(R.id.safebox_top_menu_btn).performClick();
		app.util.ClickGuard.reset();
		vault.getView().findViewById(R.id.safebox_rightmenu_backup_relativelayout).performClick();
		settleCore();
	}

	/** With no backup in the cloud a restore fails: the app says so and goes back to idle. */
	@Test
	public void restoreWithNothingInTheCloudFails() {
		SignUpTest.signUp("Bea", "246802");
		CMCoreService service = startCoreService();
		Activity restore = Robolectric.buildActivity(CloudRestoreOperationActivity.class).setup().get();
		AppStarter.settle();
		assertFalse("no backup listed", startsWith(AppStarter.visibleTexts(restore), restore.getString(R.string.Key_6266_last_backup)));
		restore.findViewById(R.id.restore_tv).performClick();
		settleCore();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(restore.getString(R.string.Key_6280_poor_network_when_backup), dialog.messageView.getText().toString());
		assertEquals(0, service.restoreState);
	}

	/**
	 * A restored account's main key is stored under MD5(MD5(super password)), as the first
	 * restore decrypts it: the right password opens it, a wrong one gets nothing.
	 */
	@Test
	public void restoredMainKeyOpensOnlyWithItsPassword() {
		IClientInstance client = Jucore.getInstance().getClientInstance();
		AesKeyCipher cipher = new AesKeyCipher();
		byte[] mainKey = "0123456789abcdef0123456789abcdef".getBytes();
		String stored = cipher.encryptToBase64(client.MD5Digest(client.MD5Digest("135790")), mainKey);
		assertArrayEquals(mainKey, cipher.decryptFromBase64(client.MD5Digest(client.MD5Digest("135790")), stored));
		assertNull(cipher.decryptFromBase64(client.MD5Digest(client.MD5Digest("135791")), stored));
		assertNull(cipher.decryptFromBase64(client.MD5Digest(client.MD5Digest("")), stored));
	}

	/**
	 * The premium cloud plan, paid: the deliver request the app's Android Pay screen sends once the
	 * store has taken the payment, answered by the server. (The plan screens' payment choices and
	 * the store don't run on this host: see the report.)
	 */
	static void buyPremium() {
		CoreServer.get().setPurchasesPaid(true);
		deliverPremium();
		assertEquals("ST_AND_IAP_PREMIUM_VAULT", PurchaseInfo.getPlanId(RuntimeEnvironment.getApplication()));
	}

	/** The premium vault's deliver request (cookie 17 is its product), as the app sends it. */
	static void deliverPremium() {
		AppState.getInstance().lastValue = "ST_AND_IAP_PREMIUM_VAULT";
		Jucore.getInstance().getClientInstance().CommonRestCall(17, 23,
				"productId=ST_AND_IAP_PREMIUM_VAULT&developerPayload=order-1", "/billing/gpiab/deliver", 0);
		settleCore();
	}

	/** The cloud screens: choose, then Backup. */
	static Activity openBackupScreen() {
		return openBackupScreen(null);
	}

	/** The choose screen opened with the intent, then its Backup. */
	static Activity openBackupScreen(Intent intent) {
		Activity choose = Robolectric.buildActivity(CloudOperationChooseActivity.class, intent).setup().get();
		AppStarter.settle();
		choose.findViewById(R.id.backup_operate_rl).performClick();
		Intent opened = shadowOf(choose).getNextStartedActivity();
		assertEquals("the Backup row opens the backup screen", CloudBackupOperationActivity.class.getName(),
				opened == null ? null : opened.getComponent().getClassName());
		Activity backup = Robolectric.buildActivity(CloudBackupOperationActivity.class, opened).setup().get();
		AppStarter.settle();
		return backup;
	}

	/** The app's core service as the app starts it at sign-up, with the cloud screens bound to it. */
	static CMCoreService startCoreService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull("the app started its core service", start);
		CMCoreService service = Robolectric.buildService(CMCoreService.class, start).create().startCommand(0, 1).get();
		// A device keeps the app's databases in /data/data/<package>/databases/; Robolectric in a temp folder.
		service.dbDirectory = app.getDatabasePath("kexin.db").getParent() + "/";
		// Robolectric binds no service by itself: the cloud screens' bind is pointed at this one.
		Intent bind = new Intent(app, CMCoreService.class).setData(Uri.parse("CloudOperationClass"));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, CMCoreService.class), service.onBind(bind));
		AppStarter.settle();
		return service;
	}

	/** Lets the service's threads and the core's answers run. */
	static void settleCore() {
		for (int i = 0; i < 4; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
	}

	/** The file the account's own cloud space (its space url setting) holds under the name, or null. */
	static byte[] fromCloud(String remote) throws java.io.IOException {
		File local = File.createTempFile("cloud", null, RuntimeEnvironment.getApplication().getCacheDir());
		boolean found = Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(local.getPath(), remote,
				"", "", "", CookieKeys.bindedEmail, app.telvivex.db.SettingDatabase.getSetting(CookieKeys.spaceUrlKey,
						RuntimeEnvironment.getApplication()));
		return found ? Files.readAllBytes(local.toPath()) : null;
	}

	/**
	 * The size the cloud screens show for a run that moved files of this many bytes and the module
	 * database (notes, passwords and the account's data) that the cloud holds.
	 */
	static String sizeWithModuleDb(int bytes) throws java.io.IOException {
		return "Size: " + (bytes + fromCloud(CookieKeys.remoteDir + CookieKeys.moduleZipName).length) / 1024 + "KB";
	}

	/** A photo's bytes, this many. */
	static byte[] photo(int size) {
		byte[] bytes = new byte[size];
		Arrays.fill(bytes, (byte) 'p');
		return bytes;
	}

	/**
	 * The screen's end state: its title (the first text shown of "completed" or the running step)
	 * and the size it reports.
	 */
	static List<String> endState(List<String> texts, int running) {
		List<String> state = new java.util.ArrayList<String>();
		String runningText = RuntimeEnvironment.getApplication().getString(running);
		for (String text : texts) {
			if (text.equals(runningText) || text.endsWith("complete") || text.endsWith("completed")) {
				state.add(text);
			} else if (text.contains("Size: ")) {
				state.add(text.substring(text.indexOf("Size: ")));
			}
		}
		return state;
	}

	static boolean startsWith(List<String> texts, String prefix) {
		for (String text : texts) {
			if (text.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * From the app's start, with the screens stopped as a device stops them (a covered screen is
	 * stopped once the screen that covers it is shown): More → Backup, the choose screen's Backup
	 * ends "Backup completed."; back on the choose screen, its Restore asks the restore question and
	 * brings the vault photo back.
	 */
	@Test
	public void aBackupAndARestoreEndWithCoveredScreensStopped() throws Exception {
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp("Kai", "135790");
		startCoreService();
		PasswordResetTest.linkEmail(main, "kai@example.org");
		buyPremium();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), photo(3000));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		settleCore();
		Activity choose = cover(main, shadowOf(main).getNextStartedActivity());
		settleCore();
		ChatScreenTest.tap(choose, choose.findViewById(R.id.backup_operate_rl));
		AppStarter.settle();
		Activity backup = cover(choose, shadowOf(choose).getNextStartedActivity());
		ChatScreenTest.tap(backup, backup.findViewById(R.id.backup_tv));
		settleCore();
		assertEquals(Arrays.asList(backup.getString(R.string.Key_6285_backup_completed_up), sizeWithModuleDb(3000)),
				endState(AppStarter.visibleTexts(backup), R.string.Key_6279_uploading));

		// Back on the choose screen, the photo gone from the phone: Restore.
		backup.onBackPressed();
		back(backup, choose);
		photo.delete();
		ChatScreenTest.tap(choose, choose.findViewById(R.id.restore_operate_rl));
		AppStarter.settle();
		Activity restore = cover(choose, shadowOf(choose).getNextStartedActivity());
		ChatScreenTest.tap(restore, restore.findViewById(R.id.restore_tv));
		settleCore();
		CustomDialog question = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(restore.getString(R.string.Key_6287_restore_make_sure), question.messageView.getText().toString());
		question.positiveButton.performClick();
		settleCore();
		assertEquals(Arrays.asList(restore.getString(R.string.Key_6296_restore_complete), sizeWithModuleDb(3000)),
				endState(AppStarter.visibleTexts(restore), R.string.Key_6288_restore_downloading));
		assertArrayEquals(photo(3000), Files.readAllBytes(photo.toPath()));
	}

	/**
	 * From the app's start, with the screens stopped as a device stops them: phone A's two notes and
	 * vault photo are backed up from More → Backup ("Backup completed"); one note is deleted in the
	 * notepad; the choose screen's Restore ends "Restore complete", and the notepad lists the deleted
	 * note again beside the kept one, each once; the photo is there.
	 */
	@Test
	public void aRestoreBringsBackANoteDeletedAfterTheBackup() throws Exception {
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp("Noor", "135790");
		startCoreService();
		PasswordResetTest.linkEmail(main, "noor@example.org");
		buyPremium();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), photo(3000));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		// The notepad's +: a note written and done, then the editor's + and a second one.
		Activity notes = notepad(main);
		Activity editor = open(notes, R.id.top_right_btn);
		((android.widget.EditText) editor.findViewById(R.id.new_note_edit_text)).setText("Gate code 2468");
		finger(editor, R.id.top_right_btn);
		finger(editor, R.id.top_add_btn);
		((android.widget.EditText) editor.findViewById(R.id.new_note_edit_text)).setText("Boiler serviced in May");
		finger(editor, R.id.top_right_btn);
		finger(editor, R.id.top_back_btn);
		back(editor, notes);
		assertEquals(2, ((android.widget.ListView) notes.findViewById(R.id.note_listView)).getCount());
		finger(notes, R.id.top_back_btn);
		back(notes, main);
		// More → Backup: the choose screen's Backup.
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		settleCore();
		Activity choose = cover(main, shadowOf(main).getNextStartedActivity());
		Activity backup = open(choose, R.id.backup_operate_rl);
		finger(backup, R.id.backup_tv);
		settleCore();
		assertTrue(AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6285_backup_completed_up)));
		backup.onBackPressed();
		back(backup, choose);
		choose.onBackPressed();
		back(choose, main);

		// The second note opened from the notepad and deleted.
		notes = notepad(main);
		android.widget.ListView list = (android.widget.ListView) notes.findViewById(R.id.note_listView);
		VaultTest.clickItem(list, VaultTest.position(list, "Boiler serviced in May"));
		editor = cover(notes, shadowOf(notes).getNextStartedActivityForResult().intent);
		finger(editor, R.id.new_note_bottom_delete);
		Intent ask = shadowOf(editor).getNextStartedActivity();
		Activity confirm = cover(editor, ask);
		VaultTest.clickItem(((app.ui.dialog2.ListDialog) ShadowDialog.getLatestDialog()).listView, 0); // "Delete"
		shadowOf(editor).receiveResult(ask, shadowOf(confirm).getResultCode(), null);
		back(confirm, editor);
		back(editor, notes);
		assertEquals(1, list.getCount());
		finger(notes, R.id.top_back_btn);
		back(notes, main);

		// More → Backup: the choose screen's Restore, "Yes".
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		settleCore();
		choose = cover(main, shadowOf(main).getNextStartedActivity());
		Activity restore = open(choose, R.id.restore_operate_rl);
		finger(restore, R.id.restore_tv);
		settleCore();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		settleCore();
		assertTrue(AppStarter.visibleTexts(restore).contains(restore.getString(R.string.Key_6296_restore_complete)));
		restore.onBackPressed();
		back(restore, choose);
		choose.onBackPressed();
		back(choose, main);
		list = (android.widget.ListView) notepad(main).findViewById(R.id.note_listView);
		List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.addAll(VaultTest.texts(list.getAdapter().getView(i, null, list)));
		}
		assertEquals(1, java.util.Collections.frequency(rows, "Gate code 2468"));
		assertEquals(1, java.util.Collections.frequency(rows, "Boiler serviced in May"));
		assertEquals(2, list.getCount());
		assertArrayEquals(photo(3000), Files.readAllBytes(photo.toPath()));
	}

	/** The vault tab's Notes: the notepad, over the main screen. */
	static Activity notepad(android.support.v4.app.FragmentActivity main) throws ClassNotFoundException {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(R.id.tv_safebox_note).performClick();
			}
		}
		AppStarter.settle();
		Intent opened = shadowOf(main).getNextStartedActivity();
		return cover(main, opened != null ? opened : shadowOf(main).getNextStartedActivityForResult().intent);
	}

	/** A finger on the screen's control, and what it does run. */
	static void finger(Activity shown, int control) {
		ChatScreenTest.tap(shown, shown.findViewById(control));
		AppStarter.settle();
	}

	/** A finger on the screen's control: the screen it opens, over it. */
	static Activity open(Activity shown, int control) throws ClassNotFoundException {
		finger(shown, control);
		Intent opened = shadowOf(shown).getNextStartedActivity();
		return cover(shown, opened);
	}

	/**
	 * From the app's start, with the screens stopped as a device stops them: an account holding a
	 * chat (two texts each way and a picture from the friend) backs up from More → Backup's choose
	 * screen to "Backup completed", and the choose screen then lists that backup.
	 */
	@Test
	public void anAccountWithAChatBacksUpToCompleted() throws Exception {
		android.support.v4.app.FragmentActivity main = signedUpWithAChat("Siri", "siri@example.org");
		Activity backup = backUpFromMore(main);
		assertTrue(AppStarter.visibleTexts(backup).toString(),
				AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6285_backup_completed_up)));
		assertNotNull("the message database reached the cloud", fromCloud(CookieKeys.msgRemoteDir + "MSGCloud.db"));
		Activity choose = chooseScreen;
		backup.onBackPressed();
		back(backup, choose);
		assertEquals(View.VISIBLE, choose.findViewById(R.id.last_backup_rl).getVisibility());
		assertEquals(5, BackupTaskDao.findPendingTask(choose).status);
		// A later start of the app's core service resumes no backup.
		CMCoreService later = Robolectric.buildService(CMCoreService.class).create().startCommand(0, 2).get();
		settleCore();
		assertEquals(0, later.backupState);
		assertEquals(0, later.msgState);
	}

	/**
	 * After an account holding a chat has backed up to "Backup completed", the friend's next text
	 * comes in and a second backup from More → Backup ends "Backup completed" too.
	 */
	@Test
	public void aSecondBackupAfterMoreTextsEndsCompleted() throws Exception {
		android.support.v4.app.FragmentActivity main = signedUpWithAChat("Liv", "liv@example.org");
		Activity backup = backUpFromMore(main);
		assertTrue(AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6285_backup_completed_up)));
		backup.onBackPressed();
		back(backup, chooseScreen);
		chooseScreen.onBackPressed();
		back(chooseScreen, main);
		MessagingTest.textFromBob("On my way", 0);
		backup = backUpFromMore(main);
		assertTrue(AppStarter.visibleTexts(backup).toString(),
				AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6285_backup_completed_up)));
	}

	/** The choose screen that the last backUpFromMore opened the backup screen from. */
	static Activity chooseScreen;

	/**
	 * Signs up with the name, makes Bob a friend (his request accepted), links the e-mail, gets the
	 * cloud plan, and has the chat with Bob: his text, an answer typed and sent by finger, his
	 * second text, a second answer, then his picture.
	 */
	static android.support.v4.app.FragmentActivity signedUpWithAChat(String name, String email) throws Exception {
		CMCoreService.binderClients.clear();
		app.crypto.AesRsaCrypto.friendKeyStore.clear();
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp(name, "135790");
		MessagingTest.core = startCoreService();
		// The chat screen binds it by its own intent, as MessagingTest.startServices lets it.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CMCoreService.class),
				MessagingTest.core.listenerBinder);
		MessagingTest.friendId = MessagingTest.befriend("Bob");
		PasswordResetTest.linkEmail(main, email);
		buyPremium();
		ws.cysano.im.ui.chat.nativechat.ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		MessagingTest.textFromBob("Are you coming tonight?", 0);
		say(chat, "Yes, at eight");
		MessagingTest.textFromBob("Bring the map", 0);
		say(chat, "Will do");
		byte[] bobsKey = PictureMessageTest.newKey();
		PictureMessageTest.sendKeyFromBob(bobsKey);
		pictureFromBob(bobsKey);
		assertTrue("the picture is in the chat", pictureWidth(chat) > 0);
		MessagingTest.chatsTabAfter(chat, (ws.cysano.im.ui.MainActivity) main);
		return main;
	}

	/** The width of the received picture the chat's rows show (its list's adapter), or 0 when none shows. */
	static int pictureWidth(ws.cysano.im.ui.chat.nativechat.ChatListViewActivity chat) {
		for (int i = 0; i < chat.listView.getCount(); i++) {
			View row = chat.listView.getAdapter().getView(i, null, chat.listView);
			View image = row.findViewById(R.id.chat_item_receive_message_img);
			boolean shown = image != null;
			for (View v = image; shown && v != row; v = (View) v.getParent()) {
				shown = v.getVisibility() == View.VISIBLE;
			}
			// a picture's own bitmap, not the stand-in drawable shown while it is missing
			if (shown && ((android.widget.ImageView) image).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
					&& shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId() <= 0) {
				return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) image).getDrawable()).getBitmap().getWidth();
			}
		}
		return 0;
	}

	/** The texts the chat's rows (its list's adapter, every row) show, in row order. */
	static List<String> chatTexts(ws.cysano.im.ui.chat.nativechat.ChatListViewActivity chat) {
		List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < chat.listView.getCount(); i++) {
			shownTexts(chat.listView.getAdapter().getView(i, null, chat.listView), texts);
		}
		return texts;
	}

	private static void shownTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) {
			texts.add(((android.widget.TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			shownTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The text typed in the chat and sent by a finger on Send. */
	static void say(Activity chat, String text) {
		((android.widget.EditText) chat.findViewById(R.id.chat_message)).setText(text);
		ChatScreenTest.tap(chat, chat.findViewById(R.id.chat_send));
		CoreServer.get().drain();
		AppStarter.settle();
	}

	/** Bob's 32 x 24 picture (no lock), uploaded under his chat key, as his app sends it. */
	static void pictureFromBob(byte[] bobsKey) throws Exception {
		long object = CoreServer.get().upload(new app.crypto.AesRsaCrypto().aesEncryptWithKey(
				PictureMessageTest.pngBytes(0x3366ff, 32, 24), bobsKey));
		ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage in = new ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage();
		in.enumMsgType = 2;
		in.msgSubType = 0;
		in.pUTF8_Content = "harbour.png".getBytes();
		in.msgContentLen = in.pUTF8_Content.length;
		in.pUTF8_Meta = ("{\"type\":2,\"groupType\":0,\"groupId\":" + Jucore.myUserId + ",\"ownerId\":"
				+ MessagingTest.friendId + ",\"lockLevel\":0,\"lockTime\":\"0\",\"fileObjectId\":" + object + "}").getBytes();
		in.msgMetaLen = in.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, in);
		for (int i = 0; i < 5; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
	}

	/**
	 * More → Backup: the choose screen (kept in chooseScreen), its Backup, and Start on the backup
	 * screen; that screen once the run has settled.
	 */
	static Activity backUpFromMore(android.support.v4.app.FragmentActivity main) throws Exception {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		settleCore();
		chooseScreen = cover(main, shadowOf(main).getNextStartedActivity());
		settleCore();
		Activity backup = open(chooseScreen, R.id.backup_operate_rl);
		finger(backup, R.id.backup_tv);
		settleCore();
		return backup;
	}

	/**
	 * After the login password is changed from More, the More tab's Backup fetches the cloud key with
	 * the phone's new cookie and goes on to the choose screen, asking for no master password.
	 */
	@Test
	public void moreTabBackupGoesOnAfterALoginPasswordChange() throws Exception {
		android.support.v4.app.FragmentActivity main = SignUpTest.signUp("Lea", "135790");
		startCoreService();
		PasswordResetTest.linkEmail(main, "lea@example.org");
		buyPremium();
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_my_pwd_relativelayout).performClick();
		AppStarter.settle();
		Activity change = cover(main, shadowOf(main).getNextStartedActivity());
		((android.widget.EditText) change.findViewById(R.id.password_old_edittext)).setText("135790");
		((android.widget.EditText) change.findViewById(R.id.password_new_edittext)).setText("harbor9191");
		((android.widget.EditText) change.findViewById(R.id.password_confirm_edittext)).setText("harbor9191");
		change.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		settleCore();
		back(change, main);
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		settleCore();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CloudOperationChooseActivity.class.getName(), opened == null ? null : opened.getComponent().getClassName());
		assertFalse("no dialog left open", ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The screen the intent names opened over the shown one in a device's order: the shown one
	 * paused, the new one created, started and resumed, and once the main thread is idle the covered
	 * one stopped.
	 */
	static Activity cover(Activity shown, Intent intent) throws ClassNotFoundException {
		assertNotNull(shown.getClass().getSimpleName() + " opened nothing", intent);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
		Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		AppStarter.settle();
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(shown);
		AppStarter.settle();
		return next;
	}

	/** Back from the finished top screen to the one it covered, in a device's order. */
	static void back(Activity top, Activity covered) {
		assertTrue(top.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(covered);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(covered);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(covered);
		AppStarter.settle();
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(top);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(top);
		AppStarter.settle();
	}
}

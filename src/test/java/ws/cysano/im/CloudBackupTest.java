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
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.aeskey.BackupTaskDao;
import app.aeskey.db.DatabaseHelper;
import app.aeskey.db.DbManager;
import app.cloud.transfer.BackupTask;
import app.core.transfer.filter.PhotoFilter;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.util.TelviVexUtils;
import k.a.a.h.crypto.AesKeyCipher;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;
import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;
import ws.cysano.sentry.R;

/** Cloud backup and restore, from the app's cloud screens, through the app's core service. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		// The cloud backup database's helper is static too: a new device opens its own.
		if (DatabaseHelper.instance != null) {
			DatabaseHelper.instance.close();
		}
		DatabaseHelper.instance = null;
		DbManager.helper = null;
	}

	/**
	 * A new account backs up from the cloud screens: the run starts, records its task for this
	 * device (shown in the restore screen's backup list), and, with no files to send, ends idle with
	 * nothing in the cloud, so the choose screen offers no restore.
	 */
	@Test
	public void backupFromTheCloudScreens() {
		SignUpTest.signUp("Ann", "135790");
		CMCoreService service = startCoreService();
		Activity choose = Robolectric.buildActivity(CloudOperationChooseActivity.class).setup().get();
		AppStarter.settle();
		assertEquals(View.GONE, choose.findViewById(R.id.restore_operate_rl).getVisibility());
		choose.findViewById(R.id.backup_operate_rl).performClick();
		Activity backup = Robolectric.buildActivity(CloudBackupOperationActivity.class,
				shadowOf(choose).getNextStartedActivity()).setup().get();
		AppStarter.settle();

		backup.findViewById(R.id.backup_tv).performClick();
		assertTrue(AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6265_preparing_data)));
		assertEquals(1, service.backupState);
		settleCore();
		BackupTask task = BackupTaskDao.getLatestTask(backup);
		assertNotNull("the run recorded its task", task);
		assertEquals(Build.MODEL + "/android", task.field2 + "/" + task.field3);
		assertEquals(0, service.backupState);
		assertEquals(0, SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, backup));
		assertNull("no upload version: nothing was sent", task.message);

		Activity restore = Robolectric.buildActivity(CloudRestoreOperationActivity.class).setup().get();
		AppStarter.settle();
		assertTrue(startsWith(AppStarter.visibleTexts(restore), restore.getString(R.string.Key_6266_last_backup)));
		choose = Robolectric.buildActivity(CloudOperationChooseActivity.class).setup().get();
		AppStarter.settle();
		assertEquals(View.GONE, choose.findViewById(R.id.restore_operate_rl).getVisibility());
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
	 * What a backup's filter queues for the run is what the run sends: a vault photo is queued for
	 * the task and lands in the account's cloud space, and the run goes on to its database step.
	 */
	@Test
	public void queuedVaultPhotoIsSentToTheCloud() throws Exception {
		SignUpTest.signUp("Dee", "864200");
		CMCoreService service = startCoreService();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "photo bytes".getBytes());
		// The run's first steps as BackupThread takes them for a plan with media (premium).
		service.backupMode = 1;
		service.backupState = 1;
		int taskId = service.createBackupRecord(1);
		service.fileIndex = taskId;
		new File(service.dbPath).mkdirs();
		TelviVexUtils.copyFile(service.dbDirectory + "kexin.db", service.dbPath + "kexin.db");
		PhotoFilter filter = new PhotoFilter();
		filter.init(service);
		filter.backup(service, 1, taskId, service.dbPath + "kexin.db");
		service.saveDownloadList(service, taskId);
		assertEquals(1, service.downloadList.size());
		assertEquals("photo/p1.jpg", service.downloadList.get(0).content.key);

		service.startFileUpload(service, 1);
		settleCore();
		assertArrayEquals("photo bytes".getBytes(), fromCloud("photo/p1.jpg"));
		assertTrue("on to the database step: " + service.backupState, service.backupState >= 3);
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
			ws.cysano.im.JucoreAdp.stub.CoreServer.get().drain();
			AppStarter.settle();
		}
	}

	/** The file the account's cloud space holds under the name (fetched as the app fetches it), or null. */
	static byte[] fromCloud(String remote) throws java.io.IOException {
		File local = File.createTempFile("cloud", null, RuntimeEnvironment.getApplication().getCacheDir());
		boolean found = Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(local.getPath(), remote,
				"", "", "", CookieKeys.bindedEmail, CookieKeys.cloudToken);
		return found ? Files.readAllBytes(local.toPath()) : null;
	}

	static boolean startsWith(List<String> texts, String prefix) {
		for (String text : texts) {
			if (text.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}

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
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.model.net.AppPaths;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.guide_page.GuidePageCloudStorageActivity;
import ws.cysano.im.ui.cloud.CloudFirstRestoreOperationActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.my_account.FirstLoginActivity;
import ws.cysano.im.ui.my_account.FirstLoginAlertActivity;
import ws.cysano.im.ui.my_account.SetAccountPasswordActivity;
import ws.cysano.im.ui.note.NewNoteActivity;
import ws.cysano.im.ui.note.NoteActivity;
import ws.cysano.im.ui.passwordmanager.PasswordChildManagerActivity;
import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;
import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;
import ws.cysano.im.ui.passwordmanager.PasswordSelectActivity;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.im.ui.private_document.SyveViaPropertyActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.sentry.R;

/** An account with a linked e-mail signs in on a new device (Welcome, Login) and finds its friends there. */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceLoginTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		CloudBackupTest.closeBackupDatabases();
	}

	@Test
	public void anAccountSignsInOnANewDeviceAndSeesItsFriends() {
		FragmentActivity first = SignUpTest.signUp("Dan", "secret123");
		CoreServer.User me = AccountSettingsTest.me();
		// A friend of the account (with the key a friend's client gives).
		long bob = CoreServer.get().addUser("Bob", null, null);
		CoreServer.get().user(bob).publicKey = CallsTest.newPublicKey();
		me.friends.add(bob);
		me.friendVersion++;
		PasswordResetTest.linkEmail(first, "dan@example.org");
		// The first device's screen goes away (Robolectric leaves it resumed, its handlers answering).
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);

		newDevice();
		Activity welcome = AppStarter.launch();
		welcome.findViewById(R.id.login_2_textview).performClick();
		AppStarter.settle();
		Activity alert = AppStarter.follow(shadowOf(welcome).getNextStartedActivity());
		assertEquals(FirstLoginAlertActivity.class, alert.getClass());
		alert.findViewById(R.id.first_login_alert_btn).performClick();
		AppStarter.settle();
		Activity login = AppStarter.follow(shadowOf(alert).getNextStartedActivity());
		assertEquals(FirstLoginActivity.class, login.getClass());
		// Back, and the login screen again (its storage permission asked once already).
		login.findViewById(R.id.first_login_back_btn).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
		login = AppStarter.follow(new Intent(alert, FirstLoginActivity.class));
		assertEquals(FirstLoginActivity.class, login.getClass());

		((EditText) login.findViewById(R.id.first_login_email_input)).setText("dan@example.org");
		((EditText) login.findViewById(R.id.first_login_pin_input)).setText("secret123");
		login.findViewById(R.id.btn_fist_login_next_step).performClick();
		AppStarter.settle();
		// "Logging in here will log you out on your other device": OK.
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
		AppStarter.settle();
		Activity password = AppStarter.follow(shadowOf(login).getNextStartedActivity());
		assertEquals("no backup in the cloud: the account's password for this device", SetAccountPasswordActivity.class,
				password.getClass());
		ClickGuard.reset();
		password.findViewById(R.id.set_account_password_continue_btn).performClick();
		AppStarter.settle();
		Activity main = AppStarter.follow(shadowOf(password).getNextStartedActivity());
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("signed in to the account", me.userId, Jucore.getInstance().getClientInstance().GetUserID());
		assertEquals(1, AccountApi.getAccountCount(main));
		assertTrue(me.devices.contains(CoreServer.get().deviceId));
		assertNotNull("the account's friend is on the new device", AppState.getInstance().getFriends().getFriendByUserId(bob));
		// The Friends tab lists it.
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		List<String> rows = FriendsTest.rowTexts((AdapterView<?>) main.findViewById(R.id.friends_listView));
		assertTrue(rows.toString(), rows.contains("Bob"));
		assertEquals("the own row: the sign-up name", "Dan", AccountSettingsTest.text(main, R.id.friends_child_item_name_textview));
		// The More tab shows the account's name and id, and feedback names it.
		String id = main.getString(R.string.cysano_id, String.valueOf(me.publicUserId));
		assertEquals(id, ((TextView) AccountSettingsTest.moreTab((FragmentActivity) main).getView().findViewById(R.id.user_id_tv)).getText().toString());
		assertEquals("Dan", AccountSettingsTest.text(main, R.id.user_name_tv));
		assertEquals(me.publicUserId, AppState.getInstance().getAccount().accountId);
		assertEquals("the master password typed is the super password the super password screens hash", "secret123", AppState.deviceName);
	}

	/** On the new device's password screen, holding the pad's Delete down keeps the screen: Continue signs in. */
	@Test
	public void holdingDeleteOnTheNewDevicesPasswordPadKeepsTheScreen() {
		Activity login = logInOnANewDevice("Eve", "eve@example.org");
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
		AppStarter.settle();
		Activity set = AppStarter.follow(shadowOf(login).getNextStartedActivity());
		set.getWindow().getDecorView().findViewWithTag("delete").performLongClick();
		AppStarter.settle();
		ClickGuard.reset();
		set.findViewById(R.id.set_account_password_continue_btn).performClick();
		AppStarter.settle();
		assertEquals(MainActivity.class, AppStarter.follow(shadowOf(set).getNextStartedActivity()).getClass());
	}

	/** With no server, the caution's OK gets the connection error (not a crash of its thread); its OK, online again, signs in. */
	@Test
	public void theCautionsConnectWithNoServerShowsTheRetry() {
		Activity login = logInOnANewDevice("Gus", "gus@example.org");
		CoreServer.get().setReachable(false);
		try {
			((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
			AppStarter.settle();
			assertEquals(AccountSettingsTest.getString(R.string.net_error2), AccountSettingsTest.latestDialogMessage());
		} finally {
			CoreServer.get().setReachable(true);
		}
		((CustomDialog) ShadowDialog.getLatestDialog()).singleButton.performClick();
		AppStarter.settle();
		assertEquals(SetAccountPasswordActivity.class, AppStarter.follow(shadowOf(login).getNextStartedActivity()).getClass());
	}

	/** The new device's login keeps the password in its settings salted, not as its plain MD5. */
	@Test
	public void theNewDevicesLoginKeepsNoPlainDigestOfThePassword() {
		FragmentActivity first = SignUpTest.signUp("Ivy", "secret123");
		PasswordResetTest.linkEmail(first, "ivy@example.org");
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
		FragmentActivity main = signIn("ivy@example.org", "secret123");
		String kept = SettingDatabase.getSetting(SettingPrefs.passwordAtMd5Key, main);
		assertNotNull("the login keeps the password's check", kept);
		assertFalse(kept, kept.equalsIgnoreCase(Jucore.getInstance().getCrypto().MD5String("secret123")));
	}

	/**
	 * A new device of an account that has a backup gets the account's vault: phone A backs up a vault
	 * photo and document; the new device signs in from Welcome and Log in, is offered the first restore,
	 * which ends on the sign-in screen; the account's password signs in and My Documents opens phone
	 * A's document (it is under the account's own key), the photo is back byte-exact.
	 */
	@Test
	public void aNewDeviceOfAnAccountWithABackupRestoresItsVault() throws Exception {
		String text = "Lease: flat 3B, 1,240 a month.";
		FragmentActivity main = SignUpTest.signUp("Ola", "secret123");
		CloudBackupTest.startCoreService();
		PasswordResetTest.linkEmail(main, "ola@example.org");
		CloudBackupTest.buyPremium();
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), CloudBackupTest.photo(3000));
		// A document imported into the vault from the phone's storage (kept encrypted).
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		PrivateDocumentActivity docs = vaultSection(main, R.id.tv_safebox_document);
		Files.write(new File(AppPaths.sdCardPath, "lease.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		VaultTest.click(docs, R.id.document_bottom_save_relativelayout);
		ListView list = (ListView) docs.findViewById(R.id.document_listview);
		int at = VaultTest.position(list, "lease.txt");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
		VaultTest.clickItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // "Import"
		docs.finish();
		// More → Backup: the choose screen, its Backup.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		CloudBackupTest.settleCore();
		Activity backup = CloudBackupTest.openBackupScreen(shadowOf(main).getNextStartedActivity());
		backup.findViewById(R.id.backup_tv).performClick();
		CloudBackupTest.settleCore();
		assertTrue(AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6285_backup_completed_up)));
		// Phone A's screen goes away (stopped, its vault tab's receivers let go).
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		CloudBackupTest.closeBackupDatabases();

		main = signInRestoring("ola@example.org", "secret123");
		assertArrayEquals(CloudBackupTest.photo(3000), Files.readAllBytes(photo.toPath()));
		// The Friends tab's own row and the More tab's header: the sign-up name.
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		assertEquals("Ola", AccountSettingsTest.text(main, R.id.friends_child_item_name_textview));
		AccountSettingsTest.moreTab(main);
		assertEquals("Ola", AccountSettingsTest.text(main, R.id.user_name_tv));
		// The vault's My Documents opens phone A's document.
		docs = vaultSection(main, R.id.tv_safebox_document);
		VaultTest.click(docs, R.id.document_bottom_doc_relativelayout); // the private documents
		list = (ListView) docs.findViewById(R.id.document_listview);
		VaultTest.clickItem(list, VaultTest.position(list, "My Documents"));
		VaultTest.clickItem(list, VaultTest.position(list, "lease.txt"));
		SyveViaPropertyActivity property = VaultTest.next(docs);
		VaultTest.click(property, R.id.doc_property_open_btn);
		Intent viewer = shadowOf(property).getNextStartedActivity();
		// Left open: closing a provider's stream on this JVM needs java.io opened to Robolectric.
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(viewer.getData());
		assertEquals(text, new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * A vault with two notes and a password entry but no photo or document: More → Backup, the choose
	 * screen's Backup, Start ends "Backup completed" (the screens stopped as a device stops them); a new
	 * device of the account gets both notes, each opening to its text, and the entry by its first restore.
	 */
	@Test
	public void notesAndPasswordsWithoutMediaAreBackedUpAndReachANewDevice() throws Exception {
		List<String> notes = java.util.Arrays.asList("Locker code 4471, behind the blue door", "Gate 0815, then left");
		String number = "X81-220-553";
		FragmentActivity main = SignUpTest.signUp("Ida", "secret123");
		CloudBackupTest.startCoreService();
		PasswordResetTest.linkEmail(main, "ida@example.org");
		CloudBackupTest.buyPremium();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		for (String note : notes) {
			NoteActivity list = vaultSection(main, R.id.tv_safebox_note);
			VaultTest.click(list, R.id.top_right_btn);
			NewNoteActivity editor = VaultTest.next(list);
			VaultTest.type(editor, R.id.new_note_edit_text, note);
			VaultTest.click(editor, R.id.top_right_btn);
			list.finish();
		}
		// Passwords, "ID cards", add, "ID card", its number, save.
		PasswordManagerActivity manager = vaultSection(main, R.id.tv_safebox_password);
		((ViewGroup) manager.findViewById(R.id.ll_all_group)).getChildAt(1).findViewById(R.id.ll_layout).performClick();
		AppStarter.settle();
		PasswordChildManagerActivity idCards = VaultTest.next(manager);
		VaultTest.click(idCards, R.id.iv_empty);
		PasswordSelectActivity select = VaultTest.next(idCards);
		VaultTest.clickItem((ListView) select.findViewById(R.id.lv_select), 1);
		PasswordDetalisActivity detail = VaultTest.next(select);
		((EditText) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.ll_fields)).getChildAt(1)).getChildAt(1)).setText(number);
		VaultTest.click(detail, R.id.btn_edit);
		manager.finish();

		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		CloudBackupTest.settleCore();
		Activity choose = CloudBackupTest.cover(main, shadowOf(main).getNextStartedActivity());
		CloudBackupTest.settleCore();
		ChatScreenTest.tap(choose, choose.findViewById(R.id.backup_operate_rl));
		AppStarter.settle();
		Activity backup = CloudBackupTest.cover(choose, shadowOf(choose).getNextStartedActivity());
		ChatScreenTest.tap(backup, backup.findViewById(R.id.backup_tv));
		CloudBackupTest.settleCore();
		assertTrue(AppStarter.visibleTexts(backup).toString(),
				AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6285_backup_completed_up)));
		// Phone A's screen goes away.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(backup);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(backup);
		CloudBackupTest.closeBackupDatabases();

		main = signInRestoring("ida@example.org", "secret123");
		NoteActivity list = vaultSection(main, R.id.tv_safebox_note);
		ListView rows = (ListView) list.findViewById(R.id.note_listView);
		assertEquals(2, rows.getCount());
		java.util.Set<String> opened = new java.util.HashSet<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			VaultTest.clickItem(rows, i);
			NewNoteActivity editor = VaultTest.next(list);
			opened.add(((EditText) editor.findViewById(R.id.new_note_edit_text)).getText().toString());
			editor.finish();
		}
		assertEquals(new java.util.HashSet<String>(notes), opened);
		list.finish();
		manager = vaultSection(main, R.id.tv_safebox_password);
		((ViewGroup) manager.findViewById(R.id.ll_all_group)).getChildAt(1).findViewById(R.id.ll_layout).performClick();
		AppStarter.settle();
		idCards = VaultTest.next(manager);
		ListView entries = (ListView) idCards.findViewById(R.id.lv_password_child_manager);
		assertEquals(1, entries.getCount());
		assertTrue(VaultTest.texts(entries.getAdapter().getView(0, null, entries)).contains("Number : " + number));
	}

	/**
	 * A new device signed in after its first restore is connected in that session: a friend's text
	 * shows on its Chats tab.
	 */
	@Test
	public void aNewDeviceSignedInAfterItsFirstRestoreIsConnected() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Tess", "secret123");
		CloudBackupTest.startCoreService();
		PasswordResetTest.linkEmail(main, "tess@example.org");
		CloudBackupTest.buyPremium();
		CoreServer.User me = AccountSettingsTest.me();
		long bob = CoreServer.get().addUser("Bob", null, null);
		CoreServer.get().user(bob).publicKey = CallsTest.newPublicKey();
		me.friends.add(bob);
		me.friendVersion++;
		File photo = new File(AppPaths.hiddenImageDir, "p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), CloudBackupTest.photo(3000));
		// More → Backup: the choose screen, its Backup.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		CloudBackupTest.settleCore();
		Activity backup = CloudBackupTest.openBackupScreen(shadowOf(main).getNextStartedActivity());
		backup.findViewById(R.id.backup_tv).performClick();
		CloudBackupTest.settleCore();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		CloudBackupTest.closeBackupDatabases();

		main = signInRestoring("tess@example.org", "secret123");
		CoreServer.get().sendTextFrom(bob, me.userId, "Are you there?");
		CloudBackupTest.settleCore();
		List<String> chats = MessagingTest.chatsTabAfter(null, (MainActivity) main);
		assertTrue(chats.toString(), chats.containsAll(java.util.Arrays.asList("Bob", "Are you there?")));
	}

	/**
	 * From the app's start, with the screens stopped as a device stops them: phone A's chat with Bob
	 * (two texts each way and his picture) is backed up from More → Backup to "Backup completed"; a
	 * new device of the account gets the chat by its first restore: Bob's chat shows the four texts
	 * in order, once each, and the picture.
	 */
	@Test
	public void aChatBackedUpReachesANewDeviceByItsFirstRestore() throws Exception {
		chatBackedUpOnPhoneA("Siri", "siri@example.org");
		FragmentActivity main = signInRestoring("siri@example.org", "135790");
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
				ws.cysano.im.service.CMCoreService.class), MessagingTest.core.listenerBinder);
		ws.cysano.im.ui.chat.nativechat.ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		List<String> shown = CloudBackupTest.chatTexts(chat);
		List<String> texts = java.util.Arrays.asList("Are you coming tonight?", "Yes, at eight", "Bring the map", "Will do");
		int last = -1;
		for (String text : texts) {
			assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, text));
			assertTrue(shown.toString(), shown.indexOf(text) > last);
			last = shown.indexOf(text);
		}
		assertTrue("the picture is in the chat", CloudBackupTest.pictureWidth(chat) > 0);
	}

	/** Phone A signs up with a chat with Bob, backs it up from More → Backup to "Backup completed", and its screen goes away. */
	static void chatBackedUpOnPhoneA(String name, String email) throws Exception {
		Activity backup = CloudBackupTest.backUpFromMore(CloudBackupTest.signedUpWithAChat(name, email));
		assertTrue(AppStarter.visibleTexts(backup).toString(),
				AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6285_backup_completed_up)));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(backup);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(backup);
		CloudBackupTest.closeBackupDatabases();
		ws.cysano.im.service.CMCoreService.binderClients.clear();
		app.crypto.AesRsaCrypto.friendKeyStore.clear();
	}

	/**
	 * On the new device, after its first restore brought phone A's chat, one more text from Bob and
	 * the plan delivered there (no server answer brings the cloud plan to a new device): More →
	 * Backup opens the cloud guide (this device is not in the link-e-mail mode phone A's link set,
	 * and nothing sets the cloud backup flag), whose "Back up now" fetches the cloud key and opens
	 * the choose screen; its Backup → Start ends "Backup completed".
	 */
	@Test
	public void aSecondBackupOnTheNewDeviceEndsCompleted() throws Exception {
		chatBackedUpOnPhoneA("Mira", "mira@example.org");
		FragmentActivity main = signInRestoring("mira@example.org", "135790");
		MessagingTest.textFromBob("See you at the pier", 0);
		CloudBackupTest.buyPremium();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_backup_relativelayout).performClick();
		CloudBackupTest.settleCore();
		Activity guide = CloudBackupTest.cover(main, shadowOf(main).getNextStartedActivity());
		assertEquals(GuidePageCloudStorageActivity.class, guide.getClass());
		CloudBackupTest.finger(guide, R.id.new_cloud_storage_alert_btn);
		CloudBackupTest.settleCore();
		Activity choose = CloudBackupTest.cover(guide, shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(guide);
		CloudBackupTest.settleCore();
		Activity backup = CloudBackupTest.open(choose, R.id.backup_operate_rl);
		CloudBackupTest.finger(backup, R.id.backup_tv);
		CloudBackupTest.settleCore();
		assertTrue(AppStarter.visibleTexts(backup).toString(),
				AppStarter.visibleTexts(backup).contains(backup.getString(R.string.Key_6285_backup_completed_up)));
	}

	/**
	 * On a new device, an account with a backup signs in from Welcome and Log in: the first restore
	 * is offered and ends on the sign-in screen, where the password opens the main screen.
	 */
	static FragmentActivity signInRestoring(String email, String password) throws ClassNotFoundException {
		Activity login = logIn(email, password);
		MessagingTest.core = CloudBackupTest.startCoreService();
		// "Logging in here will log you out on your other device": OK.
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
		CloudBackupTest.settleCore();
		Intent first = shadowOf(login).getNextStartedActivity();
		assertEquals("the account's backup is found: the first restore", CloudFirstRestoreOperationActivity.class.getName(),
				first == null ? null : first.getComponent().getClassName());
		Activity restore = Robolectric.buildActivity(CloudFirstRestoreOperationActivity.class, first).setup().get();
		CloudBackupTest.settleCore();
		CloudBackupTest.settleCore();
		Intent next = shadowOf(restore).getNextStartedActivity();
		assertEquals("the restore ended: sign-in", SignInActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
		// The finished restore screen goes as on a device: paused, stopped under the sign-in, destroyed.
		assertTrue(restore.isFinishing());
		Activity signIn = CloudBackupTest.cover(restore, next);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(restore);
		assertNull(SignInTest.type(signIn, password));
		Activity main = AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
		assertEquals(MainActivity.class, main.getClass());
		return (FragmentActivity) main;
	}

	/** The vault tab's entry tapped: the section's screen. */
	static <T extends Activity> T vaultSection(FragmentActivity main, int entry) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(entry).performClick();
				AppStarter.settle();
				return VaultTest.next(main);
			}
		}
		throw new AssertionError("no vault tab");
	}

	/** Signs up with "secret123", links the e-mail and leaves the main screen, then logs in with them as a new device. */
	private static Activity logInOnANewDevice(String name, String email) {
		FragmentActivity first = SignUpTest.signUp(name, "secret123");
		PasswordResetTest.linkEmail(first, email);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
		return logIn(email, "secret123");
	}

	/** On a new device, Welcome's Log in, the caution's button, then the login screen's e-mail and password sent: that screen. */
	static Activity logIn(String email, String password) {
		newDevice();
		Activity welcome = AppStarter.launch();
		welcome.findViewById(R.id.login_2_textview).performClick();
		AppStarter.settle();
		Activity alert = AppStarter.follow(shadowOf(welcome).getNextStartedActivity());
		alert.findViewById(R.id.first_login_alert_btn).performClick();
		AppStarter.settle();
		Activity login = AppStarter.follow(shadowOf(alert).getNextStartedActivity());
		((EditText) login.findViewById(R.id.first_login_email_input)).setText(email);
		((EditText) login.findViewById(R.id.first_login_pin_input)).setText(password);
		login.findViewById(R.id.btn_fist_login_next_step).performClick();
		AppStarter.settle();
		return login;
	}

	/** On a new device, the account signs in from Welcome, Login and the device's password screen: the main screen. */
	static FragmentActivity signIn(String email, String password) {
		Activity login = logIn(email, password);
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
		AppStarter.settle();
		Activity set = AppStarter.follow(shadowOf(login).getNextStartedActivity());
		ClickGuard.reset();
		set.findViewById(R.id.set_account_password_continue_btn).performClick();
		AppStarter.settle();
		return (FragmentActivity) AppStarter.follow(shadowOf(set).getNextStartedActivity());
	}

	/**
	 * Another device: the app's data (databases, settings, files) is empty, the server keeps the
	 * accounts. Robolectric keeps one process, so the app's state is made anew as on a first start.
	 */
	static void newDevice() {
		Application app = SignUpTest.onWifi();
		Jucore.getInstance().getClientInstance().Disconnect();
		AppState.state = 0;
		AppState.isBusy = false;
		SignUpTest.freshStart();
		for (String name : app.databaseList()) {
			app.deleteDatabase(name);
		}
		File[] prefs = new File(app.getDataDir(), "shared_prefs").listFiles();
		for (int i = 0; prefs != null && i < prefs.length; i++) {
			app.getSharedPreferences(prefs[i].getName().replace(".xml", ""), 0).edit().clear().commit();
		}
		delete(app.getExternalFilesDir(null));
		delete(app.getFilesDir());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
			children[i].delete();
		}
	}
}

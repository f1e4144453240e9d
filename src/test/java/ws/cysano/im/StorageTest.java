package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.applock.AppLockDataManager;
import app.core.AppState;
import app.telvivex.db.ChatSettingDao;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;
import ws.cysano.im.ui.applockmanager.AppLockSettingActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.nativechat.MessageSettingsActivity;
import ws.cysano.sentry.R;

/** What the user chose is found again where the app keeps it: the app locks and the chat settings. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@After
	public void leaveScreens() {
		for (ActivityController<? extends Activity> controller : FriendsTest.opened.values()) {
			controller.pause();
		}
		FriendsTest.opened.clear();
	}

	/** Two apps locked, each with its own lock screen: both stay so when the app is started again. */
	@Test
	public void lockedAppsKeepTheirLockScreensAfterANewStart() {
		AppLockTest.installApp("com.example.notes");
		AppLockTest.installApp("com.example.maps");
		AppLockManagerActivity manager = AppLockTest.openAppLock(SignUpTest.signUp("Alice", "secret123")).get();
		ListView apps = (ListView) manager.findViewById(R.id.applock_manager_listview);
		assertEquals(2, apps.getChildCount());
		for (int i = 0; i < 2; i++) {
			apps.getChildAt(i).findViewById(R.id.app_lock_item_check).performClick();
			AppStarter.settle();
		}
		chooseLockScreen("com.example.notes", 2); // the second plain colour
		chooseLockScreen("com.example.maps", 5); // the second picture

		Activity signIn = SignInTest.restart();
		assertNull(SignInTest.type(signIn, "secret123"));
		AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
		// A new process holds no locks in memory: they are read from where the app keeps them.
		AppLockDataManager.instance = null;
		AppLockDataManager locks = AppLockDataManager.getInstance(signIn);
		assertTrue(locks.isAppLocked(0, "com.example.notes") && locks.isAppLocked(0, "com.example.maps"));
		assertEquals(2, openLockSettings("com.example.notes").lockType);
		assertEquals(5, openLockSettings("com.example.maps").lockType);
	}

	/** The app's lock settings, then its lock screen choice, saved with OK. */
	private static void chooseLockScreen(String packageName, int screenType) {
		Activity settings = openLockSettings(packageName);
		settings.findViewById(R.id.applock_setting_choice_relativelayout).performClick();
		Activity choice = FriendsTest.forResult(settings);
		GridView grid = (GridView) choice.findViewById(R.id.applock_choice_gridview);
		grid.performItemClick(null, screenType - 1, screenType - 1);
		Activity preview = FriendsTest.forResult(choice);
		preview.findViewById(R.id.applock_screen_ok_btn).performClick();
		FriendsTest.returnResult(choice, preview);
		FriendsTest.returnResult(settings, choice);
	}

	private static AppLockSettingActivity openLockSettings(String packageName) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AppLockSettingActivity.class);
		return (AppLockSettingActivity) FriendsTest.open(AppLockSettingActivity.class, open.putExtra("packageName", packageName));
	}

	/**
	 * A wrong password tried at sign-in is listed in More, Security, Login logs; after Clear all
	 * and the question's Clear, the list is empty.
	 */
	@Test
	public void clearedLoginLogsLeaveAnEmptyList() throws Exception {
		SignUpTest.signUp("Alice", "secret123");
		Activity signIn = SignInTest.restart();
		SignInTest.type(signIn, "guess1");
		assertNull(SignInTest.type(signIn, "secret123"));
		FragmentActivity main = (FragmentActivity) AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
		Activity security = AccountSettingsTest.open(main, R.id.setting_security_relativelayout);
		ChatScreenTest.tap(security, security.findViewById(R.id.usage_login_logs_intruder_relativelayout));
		AppStarter.settle();
		Activity logs = CloudBackupTest.cover(security, shadowOf(security).getNextStartedActivity());
		assertTrue(AppStarter.visibleTexts(logs).contains("guess1"));

		ChatScreenTest.tap(logs, logs.findViewById(R.id.login_success_clearall_button));
		AppStarter.settle();
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick(); // "Clear"
		ListView list = (ListView) logs.findViewById(R.id.login_success_list_listview);
		for (int i = 0; i < 5 && list.getAdapter().getCount() > 0; i++) {
			Thread.sleep(50); // the photos are deleted on a thread of their own
			AppStarter.settle();
		}
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(AppStarter.visibleTexts(logs).contains("guess1"));
	}

	/**
	 * The font size (large, then middle), the account's chat background and one chat's own
	 * background are each found chosen when their screens open again.
	 */
	@Test
	public void fontSizeAndChatBackgroundsStayChosen() {
		MainActivity main = MessagingTest.signedInWithFriend();
		Activity appearance = AccountSettingsTest.open(main, R.id.setting_appearance_relativelayout);
		appearance.findViewById(R.id.appear_chat_background_relativelayout).performClick();
		pickDefaultBackground(FriendsTest.next(appearance), 2);
		int me = AppState.getInstance().getUserId();
		assertEquals("R.drawable.chat_background_07", ChatSettingDao.loadChatSetting(main, me).text);

		MessageSettingsActivity settings = chatSettings(main);
		settings.findViewById(R.id.message_setting_chat_font_size_relativelayout).performClick();
		Activity font = FriendsTest.next(settings);
		font.findViewById(R.id.appear_fontsize_large_relativelayout).performClick();
		font.findViewById(R.id.appear_fontsize_middle_relativelayout).performClick();
		settings.findViewById(R.id.message_setting_chat_background_relativelayout).performClick();
		Activity chatBackground = FriendsTest.forResult(settings);
		pickDefaultBackground(chatBackground, 1);
		chatBackground.finish();
		FriendsTest.returnResult(settings, chatBackground);

		settings = chatSettings(main);
		assertTrue(AppStarter.visibleTexts(settings).contains(main.getString(R.string.appearance_chatfont_middle)));
		assertEquals("R.drawable.chat_background_01", settings.backgroundPath);
		assertEquals("R.drawable.chat_background_07", ChatSettingDao.loadChatSetting(main, me).text);
	}

	/** The account's chat background: a photo taken with the camera, then a picture of Default, is the one kept. */
	@Test
	public void aDefaultPictureChosenAfterAPhotoIsKept() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity appearance = AccountSettingsTest.open(main, R.id.setting_appearance_relativelayout);
		ChatScreenTest.tap(appearance, appearance.findViewById(R.id.appear_chat_background_relativelayout));
		Activity chatBackground = FriendsTest.next(appearance);
		ChatScreenTest.tap(chatBackground, chatBackground.findViewById(R.id.appear_take_photo_relativelayout));
		AppStarter.settle();
		Intent camera = shadowOf(chatBackground).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera covers the screen, writes its photo where it was asked and answers OK.
		ActivityController<? extends Activity> shown = FriendsTest.opened.get(chatBackground);
		shown.pause().stop();
		try (OutputStream out = main.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(PictureMessageTest.pngBytes(0x3366cc, 40, 30));
		}
		shadowOf(chatBackground).receiveResult(camera, Activity.RESULT_OK, null);
		shown.restart().resume();
		AppStarter.settle();
		int me = AppState.getInstance().getUserId();
		assertTrue(new File(ChatSettingDao.loadChatSetting(main, me).text).isFile());

		pickDefaultBackground(chatBackground, 2);
		assertEquals("R.drawable.chat_background_07", ChatSettingDao.loadChatSetting(main, me).text);
	}

	/** Each picture the picker offers, picked in the chat's settings, is drawn in the friend's chat. */
	@Test
	public void friendsChatShowsTheBackgroundPickedForIt() {
		MainActivity main = MessagingTest.signedInWithFriend();
		int offered = 1;
		for (int picture = 1; picture <= offered; picture++) {
			MessageSettingsActivity settings = chatSettings(main);
			settings.findViewById(R.id.message_setting_chat_background_relativelayout).performClick();
			Activity chatBackground = FriendsTest.forResult(settings);
			Activity pictures = pickDefaultBackground(chatBackground, picture);
			GridView grid = (GridView) pictures.findViewById(R.id.recommand_photo_gridview);
			offered = grid.getCount();
			int resource = (Integer) grid.getItemAtPosition(picture - 1);
			chatBackground.finish();
			FriendsTest.returnResult(settings, chatBackground);

			ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
			assertEquals(resource, shadowOf(chat.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
		}
		assertEquals(2, offered); // chat_background_01 and _07
	}

	/** On the chat background screen: Default, then the picture at that place (from 1); the pictures' screen. */
	private static Activity pickDefaultBackground(Activity chatBackground, int picture) {
		chatBackground.findViewById(R.id.appear_chat_choose_default_relativelayout).performClick();
		boolean forResult = shadowOf(chatBackground).peekNextStartedActivityForResult() != null;
		Activity pictures = FriendsTest.next(chatBackground);
		((GridView) pictures.findViewById(R.id.recommand_photo_gridview)).performItemClick(null, picture - 1, picture - 1);
		AppStarter.settle();
		if (forResult) {
			FriendsTest.returnResult(chatBackground, pictures);
		}
		return pictures;
	}

	/** The chat with the friend, then its menu's Settings. */
	private static MessageSettingsActivity chatSettings(MainActivity main) {
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		chat.findViewById(R.id.chat_slide_menu_setting_relativelayout).performClick();
		return (MessageSettingsActivity) FriendsTest.next(chat);
	}
}

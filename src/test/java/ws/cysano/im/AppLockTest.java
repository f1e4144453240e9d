package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.applock.AppLockDataManager;
import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;
import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;
import ws.cysano.im.ui.applockmanager.AppLockSettingActivity;
import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;
import ws.cysano.im.ui.graphical_psw.GrapicalTouchView;
import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.others.LockoutActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.sentry.R;

/** The user locks another app from the vault; it then opens only with the account's password. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	private static final String NOTES = "com.example.notes";

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void aLockedAppOpensOnlyWithTheAccountPassword() {
		installNotesApp();
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		ActivityController<AppLockManagerActivity> manager = openAppLock(main);
		CheckBox box = notesBox(manager.get());
		box.performClick();
		AppStarter.settle();
		assertTrue(box.isChecked());

		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// the services started before this point
		}
		// Home: the app goes to the background and its service guards the locked app.
		ActivityManager am = (ActivityManager) manager.get().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				manager.get().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		manager.pause().stop();
		Intent guard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CMCoreService.class.getName(), guard.getComponent().getClassName());
		assertEquals("startOnAppLock", guard.getStringExtra("startReason"));

		// Notes is opened: the guard puts the lock screen over it, the picture lock's parts only.
		Activity lock = openLockScreen();
		assertTrue(lock.findViewById(R.id.applock_pwd_picture_ok_btn).isShown());
		for (int id : new int[] {R.id.applock_pwd_code_txt, R.id.applock_pwd_code_password_editview,
				R.id.applock_pwd_code_ok_btn, R.id.applock_pwd_body_img, R.id.applock_pwd_body_talktxt}) {
			assertFalse(lock.findViewById(id).isShown());
		}
		assertEquals(getString(R.string.signin_activity_warning_text), submit(lock, "secret124"));
		assertFalse(lock.isFinishing());
		assertNull(submit(lock, "secret123"));
		assertTrue(lock.isFinishing());

		// App Lock, Locked apps, Notes, its lock screen: the body lock, saved with OK (which turns
		// the lock password on). The body lock opens only with the password too.
		Activity settings = open(openAppLock(main).get(), R.id.applock_manager_locked_btn);
		((ListView) settings.findViewById(R.id.lv_app)).performItemClick(null, 0, 0);
		settings = open(settings, 0);
		settings.findViewById(R.id.applock_setting_choice_relativelayout).performClick();
		Activity choice = open(settings, 0);
		((GridView) choice.findViewById(R.id.applock_choice_gridview)).performItemClick(null, 6, 6);
		Activity preview = open(choice, 0);
		preview.findViewById(R.id.applock_screen_ok_btn).performClick();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		returnResult(choice, preview);
		returnResult(settings, choice);
		assertEquals(7, ((AppLockSettingActivity) settings).lockType);
		lock = openLockScreen();
		assertTrue(lock.findViewById(R.id.applock_pwd_body_img).isShown());
		assertTrue(lock.findViewById(R.id.applock_pwd_body_img).getHeight() > 0);
		assertEquals(getString(R.string.applock_pwd_body_talk_fail), unlockBody((AppLockPwdActivity) lock, "secret124"));
		assertFalse(lock.isFinishing());
		assertEquals(getString(R.string.applock_pwd_body_talk_welcome), unlockBody((AppLockPwdActivity) lock, "secret123"));
		assertTrue(lock.isFinishing());
	}

	/** Taps the view (or, with 0, nothing more) and starts the screen the activity started. */
	private static Activity open(Activity from, int id) {
		if (id != 0) {
			from.findViewById(id).performClick();
		}
		AppStarter.settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity opened;
		try {
			opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		AppStarter.settle();
		return opened;
	}

	static void returnResult(Activity to, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppStarter.settle();
	}

	/**
	 * On the body lock: a double tap in the lower left corner asks for the password, a tap on the
	 * talk line clears it, the password is typed and the picture tapped. The talk line after it.
	 */
	private static String unlockBody(AppLockPwdActivity lock, String password) {
		long t = SystemClock.uptimeMillis();
		float x = lock.screenWidth / 12f;
		float y = lock.screenHeight - 4;
		tap(lock, t, x, y);
		tap(lock, t + 100, x, y);
		AppStarter.settle();
		tap(lock, t + 1000, lock.talkText);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cleared for the password", "", lock.talkText.getText().toString());
		lock.talkText.setText(password);
		tap(lock, t + 2000, lock.bodyImage);
		shadowOf(Looper.getMainLooper()).idle();
		String said = lock.talkText.getText().toString();
		AppStarter.settle();
		return said;
	}

	/** A finger down and up at the middle of the view, as the window sees it. */
	private static void tap(Activity on, long t, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tap(on, t, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	private static void tap(Activity on, long t, float x, float y) {
		on.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		on.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A fourth wrong password makes the lock screen wait, six seconds and doubling. */
	@Test
	public void repeatedWrongPasswordsMakeTheLockScreenWait() {
		installNotesApp();
		notesBox(openAppLock(SignUpTest.signUp("Alice", "secret123")).get()).performClick();
		AppStarter.settle();
		Activity lock = openLockScreen();
		for (int i = 0; i < 3; i++) {
			assertEquals(getString(R.string.signin_activity_warning_text), submit(lock, "wrong" + i));
		}
		assertEquals(getString(R.string.applock_pwd_failed, 6), submit(lock, "wrong3"));
		assertEquals(getString(R.string.applock_pwd_failed, 12), submit(lock, "wrong4"));
		assertFalse(lock.isFinishing());
	}

	/** Locking is free for 30 days from the first lock; then it asks for the premium version. */
	@Test
	public void lockingAfterTheFreeMonthNeedsPremium() {
		installNotesApp();
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		AppLockDataManager.setFirstLockTime(main, System.currentTimeMillis() / 1000 - 31L * 24 * 3600);
		AppLockManagerActivity manager = openAppLock(main).get();
		CheckBox box = notesBox(manager);
		box.performClick();
		AppStarter.settle();
		assertFalse(box.isChecked());
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(getString(R.string.private_premium_tip), dialog.messageView.getText().toString());
		assertFalse(AppLockDataManager.getInstance(manager).isAppLocked(0, NOTES));
	}

	/**
	 * With a pattern set, the vault's lock settings ask for it first: the right pattern passes; five
	 * wrong ones send the user to the lock screen, which refuses a wrong password and opens with the
	 * account's password.
	 */
	@Test
	public void thePatternLockAsksForThePatternThenThePassword() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		// The pattern dots 0-1-2-4 (turning it on asks the server about the bound e-mail, another job).
		int record = AppState.getInstance().getUserId();
		AccountApi.saveDotLockValue(record, main, "0124");
		DrawDotLockActivity pattern = openLockSettings(main);
		draw(pattern, 0, 1, 2, 4);
		assertTrue(pattern.isFinishing());
		assertTrue(shadowOf(pattern).getResultIntent().getBooleanExtra("input_correct", false));

		pattern = openLockSettings(main);
		for (int left = 4; left > 0; left--) {
			draw(pattern, 0, 1, 2, 3);
			assertTrue(AppStarter.visibleTexts(pattern).contains(getString(R.string.shape_psw_input_count_tip, left)));
		}
		draw(pattern, 0, 1, 2, 3);
		assertFalse(shadowOf(pattern).getResultIntent().getBooleanExtra("input_correct", true));
		Intent next = shadowOf(pattern).getNextStartedActivity();
		assertEquals(LockoutActivity.class.getName(), next.getComponent().getClassName());
		Activity lockScreen = Robolectric.buildActivity(LockoutActivity.class, next).setup().get();
		AppStarter.settle();

		// The lock screen asks for the location before counting a miss; the user has allowed it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		((EditText) lockScreen.findViewById(R.id.lockout_password_editview)).setText("secret124");
		lockScreen.findViewById(R.id.lockout_ok_btn).performClick();
		AppStarter.settle();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(getString(R.string.Key_5208_login_page_warning_1_content, "4"), dialog.messageView.getText().toString());
		dialog.dismiss();
		assertFalse(lockScreen.isFinishing());
		((EditText) lockScreen.findViewById(R.id.lockout_password_editview)).setText("secret123");
		lockScreen.findViewById(R.id.lockout_ok_btn).performClick();
		AppStarter.settle();
		assertTrue(lockScreen.isFinishing());
		// The unlocked account, as the app reads it back once its cache is dropped.
		AppState.getInstance().cleanAllData(false);
		assertEquals(record, AppState.getInstance().getCurrentUser().recordId);
	}

	/**
	 * With a pattern set, App Lock ticked by finger in the vault's lock settings makes the vault's
	 * Lock apps ask for the pattern before the apps are shown.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi") // a screen that shows the vault's rows down to Lock apps
	public void appLockTickedInThePatternSettingsAsksForThePattern() throws Exception {
		installNotesApp();
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		// The pattern dots 0-1-2-4, kept as the lock settings keep it (turning it on is another job).
		AccountApi.saveDotLockValue(AppState.getInstance().getUserId(), main, "0124");
		View vault = vaultTab(main);
		CloudBackupTest.finger(main, R.id.safebox_top_menu_btn);
		ChatScreenTest.tap(main, vault.findViewById(R.id.safebox_rightmenu_lock_relativelayout));
		AppStarter.settle();
		Activity settings = CloudBackupTest.cover(main, shadowOf(main).getNextStartedActivity());
		Activity pattern = CloudBackupTest.cover(settings, shadowOf(settings).getNextStartedActivity());
		draw(pattern, 0, 1, 2, 4);
		returnResult(settings, pattern);
		CloudBackupTest.back(pattern, settings);
		CloudBackupTest.finger(settings, R.id.applock_checkbox);
		CloudBackupTest.finger(settings, R.id.back_button);
		CloudBackupTest.back(settings, main);

		ChatScreenTest.tap(main, vault.findViewById(R.id.tv_safebox_lock_hide_app));
		AppStarter.settle();
		Activity manager = CloudBackupTest.cover(main, shadowOf(main).getNextStartedActivity());
		assertEquals(AppLockManagerActivity.class, manager.getClass());
		Intent ask = shadowOf(manager).getNextStartedActivity();
		assertEquals(DrawDotLockActivity.class.getName(), ask == null ? null : ask.getComponent().getClassName());
	}

	/** A finger on the main screen's Vault tab, its guide paged to the end and Enter: the vault's view. */
	private static View vaultTab(FragmentActivity main) {
		ChatScreenTest.tap(main, ((GridView) main.findViewById(R.id.main_gridview)).getChildAt(3));
		AppStarter.settle();
		((android.support.v4.view.ViewPager) main.findViewById(R.id.guide_page_viewpager)).setCurrentItem(2, false);
		AppStarter.settle();
		CloudBackupTest.finger(main, R.id.enter_vault_button);
		// What the main screen opened meanwhile (a new user's match screen) is left unopened.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no vault tab");
	}

	/** On the vault tab, opens the lock settings; with a pattern set they open the pattern screen. */
	private static DrawDotLockActivity openLockSettings(FragmentActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(R.id.safebox_rightmenu_lock_relativelayout).performClick();
			}
		}
		AppStarter.settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SetLockActivity.class.getName(), next.getComponent().getClassName());
		Activity settings = Robolectric.buildActivity(SetLockActivity.class, next).setup().get();
		AppStarter.settle();
		Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
		DrawDotLockActivity pattern = Robolectric.buildActivity(DrawDotLockActivity.class, ask).setup().get();
		AppStarter.settle();
		return pattern;
	}

	/** Draws a pattern through the dots, by their index, with one finger. */
	static void draw(Activity pattern, int... dots) {
		GrapicalTouchView view = (GrapicalTouchView) pattern.findViewById(R.id.touch_view);
		// The dots a person touches are on the screen, drawn before any is touched.
		for (View dot : view.dotViews) {
			int[] at = new int[2];
			dot.getLocationInWindow(at);
			assertTrue(dot.isShown() && dot.getBackground() != null
					&& at[1] + dot.getHeight() <= pattern.getWindow().getDecorView().getHeight());
		}
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= dots.length; i++) {
			View dot = view.dotViews.get(dots[Math.min(i, dots.length - 1)]);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (dot.getLeft() + dot.getRight()) / 2f,
					(dot.getTop() + dot.getBottom()) / 2f, 0));
		}
		AppStarter.settle();
		// A device redraws the view, which clears a wrong pattern; Robolectric draws nothing itself.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		AppStarter.settle();
	}

	private static void installNotesApp() {
		installApp(NOTES);
	}

	/** Another app, startable from the launcher, is on the device. */
	static void installApp(String packageName) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** On the main screen's vault tab, taps App Lock. */
	static ActivityController<AppLockManagerActivity> openAppLock(FragmentActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(R.id.tv_safebox_lock_hide_app).performClick();
			}
		}
		AppStarter.settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AppLockManagerActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<AppLockManagerActivity> manager = Robolectric.buildActivity(AppLockManagerActivity.class, next).setup();
		AppStarter.settle();
		return manager;
	}

	private static CheckBox notesBox(AppLockManagerActivity manager) {
		ListView list = (ListView) manager.findViewById(R.id.applock_manager_listview);
		assertEquals(1, list.getAdapter().getCount());
		return (CheckBox) list.getChildAt(0).findViewById(R.id.app_lock_item_check);
	}

	/** What the guard starts when the locked app comes to the front (that watcher is not in this code). */
	private static Activity openLockScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLockPwdActivity.class).putExtra("packageName", NOTES);
		Activity lock = Robolectric.buildActivity(AppLockPwdActivity.class, intent).setup().get();
		AppStarter.settle();
		return lock;
	}

	/** Types the password on the lock screen, taps OK; the message of the dialog shown (or null); closes it. */
	private static String submit(Activity lock, String password) {
		ShadowDialog.reset();
		((EditText) lock.findViewById(R.id.applock_pwd_picture_password_editview)).setText(password);
		lock.findViewById(R.id.applock_pwd_picture_ok_btn).performClick();
		AppStarter.settle();
		String message = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CustomDialog && dialog.isShowing()) {
				message = ((CustomDialog) dialog).messageView.getText().toString();
			}
			dialog.dismiss();
		}
		return message;
	}

	private static String getString(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}
}

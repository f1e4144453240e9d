package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.graphical_psw.SelectSecurityQuestionActivity;
import ws.cysano.im.ui.login_registe.ForgotMainPasswordStep2Activity;
import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordSecondActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordVeryifyLocationActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordSuccessActivity;
import ws.cysano.im.ui.my_account.SuperPasswordInputAlertContentActivity;
import ws.cysano.im.ui.my_account.SuperPasswordSecurityLocationActivity;
import ws.cysano.im.ui.my_account.SuperPasswordSecurityQuestionActivity;
import ws.cysano.im.ui.my_account.SuperPasswordSetupGeoFenceChooseActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewConfirmEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewSetupEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewSuperPasswordSecurityQuestionActivity;
import ws.cysano.sentry.R;

/** Passwords forgotten: the main password reset through the super password; the super password changed and reset. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void forgottenMainPasswordIsResetThroughTheSuperPassword() {
		linkEmail(SignUpTest.signUp("Alice", "secret123"), "alice@example.org");
		Activity signIn = SignInTest.restart();
		Intent forgot = new Intent(signIn, ForgotMainPasswordActivity.class);
		forgot.putExtra("from", "SignInActivity");
		Activity page = AppStarter.follow(forgot);

		// Five tries: a wrong one says how many are left, and from two left on offers the reset.
		assertEquals(string(R.string.Key_5102_master_password_login_box_warning_1_content, 4), next(page, "secret124"));
		assertEquals(string(R.string.Key_5102_master_password_login_box_warning_1_content, 3), next(page, "secret125"));
		assertEquals(string(R.string.Key_5103_master_password_login_box_warning_2_content, 2), next(page, "secret126"));

		assertNull(next(page, "secret123"));
		Activity step2 = opened(page, ForgotMainPasswordStep2Activity.class);
		// A new main password (the main key comes back under the super password), then signing in with it.
		((EditText) step2.findViewById(R.id.password_edittext)).setText("newmain99");
		((EditText) step2.findViewById(R.id.password_confirm_edit)).setText("newmain99");
		app.util.ClickGuard.reset();
		step2.findViewById(R.id.password_continue_tv).performClick();
		AppStarter.settle();
		assertNull(SignInTest.type(SignInTest.restart(), "newmain99"));
	}

	/**
	 * After a super password change from its screen, the forgotten main password is reset with the
	 * changed super password (the old one is refused), and the new main password signs in on a later start.
	 */
	@Test
	public void forgottenMainPasswordIsResetWithAChangedSuperPassword() {
		FragmentActivity main = SignUpTest.signUp("Alice", "quartz2718");
		linkEmail(main, "gus@example.org");
		changeSuperPassword(main, "quartz2718", "harbor9191");
		Activity signIn = SignInTest.restart();
		Intent forgot = new Intent(signIn, ForgotMainPasswordActivity.class);
		forgot.putExtra("from", "SignInActivity");
		Activity page = AppStarter.follow(forgot);
		assertEquals(string(R.string.Key_5102_master_password_login_box_warning_1_content, 4), next(page, "gus@example.org", "quartz2718"));
		assertNull(next(page, "gus@example.org", "harbor9191"));
		Activity step2 = opened(page, ForgotMainPasswordStep2Activity.class);
		((EditText) step2.findViewById(R.id.password_edittext)).setText("meadow4646");
		((EditText) step2.findViewById(R.id.password_confirm_edit)).setText("meadow4646");
		app.util.ClickGuard.reset();
		step2.findViewById(R.id.password_continue_tv).performClick();
		AppStarter.settle();
		Activity later = SignInTest.restart();
		assertNotNull("the old main password is refused", SignInTest.type(later, "quartz2718"));
		assertNull(SignInTest.type(later, "meadow4646"));
	}

	/**
	 * The login password changed from More (the super password changes with it): the forgotten main
	 * password is reset with the new one, and the main password set there signs in on a later start.
	 */
	@Test
	public void forgottenMainPasswordIsResetAfterALoginPasswordChange() {
		FragmentActivity main = SignUpTest.signUp("Alice", "quartz2718");
		linkEmail(main, "hal@example.org");
		changeLoginPassword(main, "quartz2718", "harbor9191");
		Activity signIn = SignInTest.restart();
		Intent forgot = new Intent(signIn, ForgotMainPasswordActivity.class);
		forgot.putExtra("from", "SignInActivity");
		Activity page = AppStarter.follow(forgot);
		assertNull(next(page, "hal@example.org", "harbor9191"));
		Activity step2 = opened(page, ForgotMainPasswordStep2Activity.class);
		((EditText) step2.findViewById(R.id.password_edittext)).setText("meadow4646");
		((EditText) step2.findViewById(R.id.password_confirm_edit)).setText("meadow4646");
		app.util.ClickGuard.reset();
		step2.findViewById(R.id.password_continue_tv).performClick();
		AppStarter.settle();
		assertNull(SignInTest.type(SignInTest.restart(), "meadow4646"));
	}

	/**
	 * After a login password change from More, the forgotten master password is still reset by the
	 * question and place the e-mail was linked with, and its new password signs in.
	 */
	@Test
	public void aForgottenMasterPasswordIsResetAfterALoginPasswordChange() {
		FragmentActivity main = SignUpTest.signUp("Alice", "quartz2718");
		Location london = inLondon();
		linkEmail(main, "ivy@example.org");
		changeLoginPassword(main, "quartz2718", "harbor9191");
		resetFromTheSignInScreen("ivy@example.org", london, android.os.Build.BRAND, "harbor9191", "meadow4646");
	}

	/**
	 * After a super password change, five wrong sign-ins lock it; the lock dialog's reset goes by the
	 * question, and once the e-mail is confirmed the new password signs in at once.
	 */
	@Test
	public void superPasswordIsResetByItsQuestion() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		linkEmail(main, "bea@example.org");
		changeSuperPassword(main, "secret123", "newsuper1");
		// Five misses at sign-in on a later start (a new process has found no place: Robolectric
		// keeps the application's fields); the lock dialog's link opens the reset.
		Activity signIn = SignInTest.restart();
		((KexinApp) signIn.getApplication()).offsetX = 0;
		((KexinApp) signIn.getApplication()).offsetY = 0;
		for (int i = 0; i < 5; i++) {
			SignInTest.type(signIn, "wrong" + i);
		}
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		Activity first = opened(signIn, ReSetSuperPasswordFirstActivity.class);
		((EditText) first.findViewById(R.id.reset_super_password_email_first_step_edittext)).setText("bea@example.org");
		first.findViewById(R.id.reset_super_password_first_step_next_step).performClick();
		AppStarter.settle();
		// Sign-in is locked: the account's question alone; a wrong answer gets the question's message.
		Activity second = opened(first, ReSetSuperPasswordSecondActivity.class);
		pickQuestion(second);
		((EditText) second.findViewById(R.id.set_super_password_answer_edit_text)).setText("Tulip");
		second.findViewById(R.id.reset_super_password_seconde_step_next_step).performClick();
		AppStarter.settle();
		String wrong = AccountSettingsTest.latestDialogMessage();
		assertTrue(wrong, wrong.startsWith(AccountSettingsTest.getString(R.string.Key_5294_wrong_answer)));
		app.util.ClickGuard.reset();
		((EditText) second.findViewById(R.id.set_super_password_answer_edit_text)).setText("Rover");
		second.findViewById(R.id.reset_super_password_seconde_step_next_step).performClick();
		AppStarter.settle();
		Activity set = opened(second, SetSuperPasswordActivity.class);
		((EditText) set.findViewById(R.id.set_super_password_edittext)).setText("again1234");
		((EditText) set.findViewById(R.id.set_super_password_confirm_edit)).setText("again1234");
		set.findViewById(R.id.set_super_password_next_step).performClick();
		AppStarter.settle();
		IClientInstance client = Jucore.getInstance().getClientInstance();
		assertEquals(client.MD5Digest(client.MD5Digest(client.MD5Digest("again1234"))), AccountSettingsTest.me().superPasswordToken);
		// The e-mail is confirmed: the new password signs in at once, the sign-in's lock gone with the old one.
		Activity confirm = opened(set, ModifySuperPasswordConfirmEmailActivity.class);
		app.util.ClickGuard.reset();
		confirm.findViewById(R.id.account_confirm_email_btn).performClick();
		AppStarter.settle();
		opened(confirm, SetSuperPasswordSuccessActivity.class);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		assertNull(SignInTest.type(SignInTest.restart(), "again1234"));
	}

	/**
	 * From the sign-in lock on a later start, the super password reset by its question: the new
	 * password's answer opens the e-mail confirmation once.
	 */
	@Test
	public void theResetOpensTheEmailConfirmationOnce() {
		linkEmail(SignUpTest.signUp("Alice", "secret123"), "joy@example.org");
		Activity signIn = SignInTest.restart();
		((KexinApp) signIn.getApplication()).offsetX = 0;
		((KexinApp) signIn.getApplication()).offsetY = 0;
		for (int i = 0; i < 5; i++) {
			SignInTest.type(signIn, "wrong" + i);
		}
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		Activity first = opened(signIn, ReSetSuperPasswordFirstActivity.class);
		((EditText) first.findViewById(R.id.reset_super_password_email_first_step_edittext)).setText("joy@example.org");
		CloudBackupTest.finger(first, R.id.reset_super_password_first_step_next_step);
		Activity second = opened(first, ReSetSuperPasswordSecondActivity.class);
		pickQuestion(second);
		((EditText) second.findViewById(R.id.set_super_password_answer_edit_text)).setText("Rover");
		CloudBackupTest.finger(second, R.id.reset_super_password_seconde_step_next_step);
		Activity set = opened(second, SetSuperPasswordActivity.class);
		((EditText) set.findViewById(R.id.set_super_password_edittext)).setText("again1234");
		((EditText) set.findViewById(R.id.set_super_password_confirm_edit)).setText("again1234");
		app.util.ClickGuard.reset();
		CloudBackupTest.finger(set, R.id.set_super_password_next_step);
		CloudBackupTest.settleCore();
		int confirmations = 0;
		for (Intent next; (next = shadowOf(set).getNextStartedActivity()) != null;) {
			if (ModifySuperPasswordConfirmEmailActivity.class.getName().equals(next.getComponent().getClassName())) {
				confirmations++;
			}
		}
		assertEquals(1, confirmations);
	}

	/**
	 * An account whose e-mail was linked through the guide (a question, and the place the device
	 * was at) on a later start forgot its login password: the sign-in screen's Forgot password opens the reset, whose
	 * e-mail step gets the account's question and place hint back; the place screen finds the device
	 * where the e-mail was linked, and the question and a new super password reset it; once the
	 * e-mail is confirmed, the new password signs in.
	 */
	@Test
	public void aForgottenLoginPasswordIsResetFromTheSignInScreen() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		// The device is in London when the e-mail is linked, and when the password is forgotten.
		Location london = inLondon();
		// The e-mail is linked on a later start (a new process holds no password in memory), once signed in.
		AppState.deviceName = null;
		Activity later = SignInTest.restart();
		assertNull(SignInTest.type(later, "secret123"));
		main = (FragmentActivity) AppStarter.follow(shadowOf(later).getNextStartedActivity());
		linkEmail(main, "dan@example.org");
		resetFromTheSignInScreen("dan@example.org", london, android.os.Build.BRAND, "secret123", "anew5678");
	}

	/**
	 * After a super password change from its screen (the place kept where the device is, Paris), on a
	 * later start the forgotten master password is reset from the sign-in screen: its new password
	 * signs in, the old one is refused.
	 */
	@Test
	public void aForgottenMasterPasswordIsResetAfterAChange() {
		FragmentActivity main = SignUpTest.signUp("Alice", "quartz2718");
		linkEmail(main, "fay@example.org");
		changeSuperPassword(main, "quartz2718", "harbor9191");
		Location paris = new Location(LocationManager.NETWORK_PROVIDER);
		paris.setLatitude(48.85);
		paris.setLongitude(2.35);
		resetFromTheSignInScreen("fay@example.org", paris, "the river", "quartz2718", "meadow4646");
	}

	/**
	 * On a later start, the sign-in screen's Forgot password resets the master password: the e-mail
	 * (the place's hint comes back), the place (the device is at), the question, the new password, the e-mail confirmed; then the
	 * new password signs in and the old one is refused.
	 */
	private static void resetFromTheSignInScreen(String email, Location at, String hint, String old, String password) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Activity signIn = SignInTest.restart();
		((KexinApp) signIn.getApplication()).offsetX = 0;
		((KexinApp) signIn.getApplication()).offsetY = 0;
		ListView help = (ListView) signIn.findViewById(R.id.sign_in_help_list);
		help.performItemClick(help.getAdapter().getView(2, null, help), 2, 2);
		AppStarter.settle();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		Activity first = opened(signIn, ReSetSuperPasswordFirstActivity.class);
		((EditText) first.findViewById(R.id.reset_super_password_email_first_step_edittext)).setText(email);
		first.findViewById(R.id.reset_super_password_first_step_next_step).performClick();
		AppStarter.settle();
		Activity fence = opened(first, SuperPasswordSetupGeoFenceChooseActivity.class);
		assertEquals(hint, fence.getIntent().getStringExtra("gpshint"));
		// The place screen finds the device where the e-mail was linked: the question follows.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(fence.getPackageManager()).installPackage(playServices);
		fence.findViewById(R.id.geo_fence_use_my_location).performClick();
		AppStarter.settle();
		Activity place = opened(fence, ReSetSuperPasswordVeryifyLocationActivity.class);
		shadowOf(lm).simulateLocation(at);
		AppStarter.settle();
		place.findViewById(R.id.reset_super_password_seconde_step_next_step).performClick();
		AppStarter.settle();
		Activity question = opened(place, ReSetSuperPasswordSecondActivity.class);
		pickQuestion(question);
		((EditText) question.findViewById(R.id.set_super_password_answer_edit_text)).setText("Rover");
		question.findViewById(R.id.reset_super_password_seconde_step_next_step).performClick();
		AppStarter.settle();
		Activity newPassword = opened(question, SetSuperPasswordActivity.class);
		((EditText) newPassword.findViewById(R.id.set_super_password_edittext)).setText(password);
		((EditText) newPassword.findViewById(R.id.set_super_password_confirm_edit)).setText(password);
		newPassword.findViewById(R.id.set_super_password_next_step).performClick();
		AppStarter.settle();
		IClientInstance client = Jucore.getInstance().getClientInstance();
		assertEquals(client.MD5Digest(client.MD5Digest(client.MD5Digest(password))), AccountSettingsTest.me().superPasswordToken);
		assertTrue("the new secure cookie carries the keys", !AccountSettingsTest.me().secureCookie.contains(".null"));
		// The e-mail is confirmed (it is linked): the new password is the login password.
		Activity confirm = opened(newPassword, ModifySuperPasswordConfirmEmailActivity.class);
		app.util.ClickGuard.reset();
		confirm.findViewById(R.id.account_confirm_email_btn).performClick();
		AppStarter.settle();
		opened(confirm, SetSuperPasswordSuccessActivity.class);
		// The screens the reset's answers started are left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Activity again = SignInTest.restart();
		assertNotNull("the old password is refused", SignInTest.type(again, old));
		assertNull(SignInTest.type(again, password));
	}

	/**
	 * An e-mail linked through the guide while the phone has no location fix keeps no place (0/0, as
	 * the e-mail step's own super password setup sends with no place found): on a later start the
	 * sign-in's Forgot password reaches the place screen, which lets the phone on from where it is,
	 * and the question and a new super password reset the account.
	 */
	@Test
	public void anEmailLinkedWithNoLocationFixIsReset() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		((KexinApp) main.getApplication()).offsetX = 0;
		((KexinApp) main.getApplication()).offsetY = 0;
		linkEmail(main, "gil@example.org");
		assertEquals("0", AccountSettingsTest.me().latitude);
		Activity signIn = SignInTest.restart();
		ListView help = (ListView) signIn.findViewById(R.id.sign_in_help_list);
		help.performItemClick(help.getAdapter().getView(2, null, help), 2, 2);
		AppStarter.settle();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		Activity first = opened(signIn, ReSetSuperPasswordFirstActivity.class);
		((EditText) first.findViewById(R.id.reset_super_password_email_first_step_edittext)).setText("gil@example.org");
		first.findViewById(R.id.reset_super_password_first_step_next_step).performClick();
		AppStarter.settle();
		Activity fence = opened(first, SuperPasswordSetupGeoFenceChooseActivity.class);
		// The phone now has a fix, at home (Oslo).
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(fence.getPackageManager()).installPackage(playServices);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) fence.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fence.findViewById(R.id.geo_fence_use_my_location).performClick();
		AppStarter.settle();
		Activity place = opened(fence, ReSetSuperPasswordVeryifyLocationActivity.class);
		Location home = new Location(LocationManager.NETWORK_PROVIDER);
		home.setLatitude(59.91);
		home.setLongitude(10.75);
		shadowOf(lm).simulateLocation(home);
		AppStarter.settle();
		place.findViewById(R.id.reset_super_password_seconde_step_next_step).performClick();
		AppStarter.settle();
		Activity question = opened(place, ReSetSuperPasswordSecondActivity.class);
		pickQuestion(question);
		((EditText) question.findViewById(R.id.set_super_password_answer_edit_text)).setText("Rover");
		question.findViewById(R.id.reset_super_password_seconde_step_next_step).performClick();
		AppStarter.settle();
		Activity newPassword = opened(question, SetSuperPasswordActivity.class);
		((EditText) newPassword.findViewById(R.id.set_super_password_edittext)).setText("fresh2468");
		((EditText) newPassword.findViewById(R.id.set_super_password_confirm_edit)).setText("fresh2468");
		newPassword.findViewById(R.id.set_super_password_next_step).performClick();
		AppStarter.settle();
		IClientInstance client = Jucore.getInstance().getClientInstance();
		assertEquals(client.MD5Digest(client.MD5Digest(client.MD5Digest("fresh2468"))), AccountSettingsTest.me().superPasswordToken);
	}

	/**
	 * On a later start, with sign-in's lock over, the reset goes by the place: the place screen
	 * finds the device (it has Google Play services), and a reset from another place is refused.
	 */
	@Test
	public void thePlaceScreenFindsTheDeviceOnALaterStart() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		linkEmail(main, "eve@example.org");
		changeSuperPassword(main, "secret123", "newsuper1");
		Activity signIn = SignInTest.restart();
		// A new process has found no place yet (Robolectric keeps the application's fields).
		((KexinApp) signIn.getApplication()).offsetX = 0;
		((KexinApp) signIn.getApplication()).offsetY = 0;
		for (int i = 0; i < 5; i++) {
			SignInTest.type(signIn, "wrong" + i);
		}
		// The lock dialog's link, an hour later (the app reads the wall clock, which Robolectric does not move).
		SettingDatabase.saveSetting(SettingPrefs.lockTimeKey, System.currentTimeMillis() - 3660000L, signIn);
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		Activity first = opened(signIn, ReSetSuperPasswordFirstActivity.class);
		((EditText) first.findViewById(R.id.reset_super_password_email_first_step_edittext)).setText("eve@example.org");
		first.findViewById(R.id.reset_super_password_first_step_next_step).performClick();
		AppStarter.settle();
		Activity fence = opened(first, SuperPasswordSetupGeoFenceChooseActivity.class);

		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(fence.getPackageManager()).installPackage(playServices);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) fence.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fence.findViewById(R.id.geo_fence_use_my_location).performClick();
		AppStarter.settle();
		Activity place = opened(fence, ReSetSuperPasswordVeryifyLocationActivity.class);
		// The device is in London.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.12);
		shadowOf(lm).simulateLocation(here);
		AppStarter.settle();
		assertEquals(View.VISIBLE, place.findViewById(R.id.reset_super_password_seconde_step_next_step).getVisibility());
		place.findViewById(R.id.reset_super_password_seconde_step_next_step).performClick();
		AppStarter.settle();
		assertEquals(AccountSettingsTest.getString(R.string.Key_5293_wrong_fence), AccountSettingsTest.latestDialogMessage());
		assertNull(shadowOf(place).getNextStartedActivity());
	}

	@Test
	/** The super password changed with a new question, a place and its hint. */
	public void superPasswordIsChangedWithAHint() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		linkEmail(main, "cid@example.org");
		changeSuperPassword(main, "secret123", "newsuper1");
		IClientInstance client = Jucore.getInstance().getClientInstance();
		CoreServer.User me = AccountSettingsTest.me();
		assertEquals("the new super password is the server's", client.MD5Digest(client.MD5Digest(client.MD5Digest("newsuper1"))),
				me.superPasswordToken);
		assertNotNull("with the hint of the place", me.gpsHint);
	}

	@Test
	public void theQuestionListMarksOnlyThePickedQuestion() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity question = questionScreen(main, "secret123", "newsuper1");
		pickQuestion(question);
		// Opened again on a phone held sideways, the list marks the second question; scrolled row
		// by row to its end, no other row.
		RuntimeEnvironment.setQualifiers("+land");
		app.util.ClickGuard.reset();
		question.findViewById(R.id.choose_layout).performClick();
		AppStarter.settle();
		ListView list = (ListView) opened(question, SelectSecurityQuestionActivity.class).findViewById(R.id.listview);
		for (int i = 0; i < list.getCount(); i++) {
			list.scrollListBy(list.getChildAt(0).getHeight());
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView row = (TextView) list.getChildAt(i).findViewById(R.id.text_view);
				assertEquals(row.getText().toString(), list.getFirstVisiblePosition() + i == 1, row.getCurrentTextColor() == Color.BLUE);
		}
	}

	private static String string(int id, Object arg) {
		return RuntimeEnvironment.getApplication().getString(id, arg);
	}

	private static String next(Activity page, String superPassword) {
		return next(page, "alice@example.org", superPassword);
	}

	/** Types the account's e-mail and a super password, taps Next; the message of the dialog that shows, or null. */
	private static String next(Activity page, String email, String superPassword) {
		((EditText) page.findViewById(R.id.forgot_main_password_email)).setText(email);
		((EditText) page.findViewById(R.id.forgot_main_password_super_password)).setText(superPassword);
		ShadowDialog.reset();
		app.util.ClickGuard.reset();
		page.findViewById(R.id.forget_main_password_next_tv).performClick();
		AppStarter.settle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof CustomDialog) || !dialog.isShowing()) {
			return null;
		}
		dialog.dismiss();
		return ((CustomDialog) dialog).messageView.getText().toString();
	}

	/**
	 * Changes the super password from the change screen, as My account opens it once the old one
	 * is checked: a new password, a question, this place and its hint.
	 */
	static void changeSuperPassword(FragmentActivity main, String old, String password) {
		Activity question = questionScreen(main, old, password);
		answerQuestion(question);
		Activity fence = opened(question, SuperPasswordSetupGeoFenceChooseActivity.class);
		Activity where = atMyLocation(fence);
		where.findViewById(R.id.set_super_pwd_location_done_step_tv).performClick();
		AppStarter.settle();
		CustomDialog ok = (CustomDialog) ShadowDialog.getLatestDialog();
		ok.positiveButton.performClick();
		AppStarter.settle();
		Activity hint = opened(where, SuperPasswordInputAlertContentActivity.class);
		// The place screen is left for the hint's (Robolectric keeps it resumed): only the screen the person is on handles the answer.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(where);
		((EditText) hint.findViewById(R.id.geo_fence_input_location_tip_content)).setText("the river");
		hint.findViewById(R.id.next_textview).performClick();
		// Once the answer has finished the hint screen, it goes away (Robolectric leaves it resumed):
		// the key upload's later answer is not handled again. The server is held meanwhile, so
		// that answer (the upload waits for it) comes only after, as over a network.
		CoreServer.get().drain();
		synchronized (CoreServer.get()) {
			long end = System.currentTimeMillis() + 60000;
			while (!hint.isFinishing()) {
				assertTrue("the change finishes", System.currentTimeMillis() < end);
				if (!shadowOf(Looper.getMainLooper()).isIdle()) {
					shadowOf(Looper.getMainLooper()).runOneTask();
				} else {
					SystemClock.sleep(10);
					shadowOf(Looper.getMainLooper()).runToNextTask();
				}
			}
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(hint);
		}
		AppStarter.settle();
		AppStarter.settle();
		// Then the e-mail confirmation screen opens; it is left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
				|| shadowOf(hint).getNextStartedActivity() != null) {
		}
	}

	/** The question screen of a super password change (as changeSuperPassword opens it). */
	static Activity questionScreen(FragmentActivity main, String old, String password) {
		// My account's check of the super password (that screen can't open here: its vault album
		// query names columns the app's code hides) keeps its double MD5, then opens the change.
		IClientInstance client = Jucore.getInstance().getClientInstance();
		AppState.getInstance().userTitle = client.MD5Digest(client.MD5Digest(old));
		Intent modify = new Intent(main, SetSuperPasswordActivity.class);
		modify.putExtra("from", "modifypwd");
		Activity set = AppStarter.follow(modify);
		((EditText) set.findViewById(R.id.set_super_password_edittext)).setText(password);
		((EditText) set.findViewById(R.id.set_super_password_confirm_edit)).setText(password);
		set.findViewById(R.id.set_super_password_next_step).performClick();
		AppStarter.settle();
		return opened(set, SuperPasswordSecurityQuestionActivity.class);
	}

	/** The device has a location fix, in London. */
	private static Location inLondon() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location london = new Location(LocationManager.NETWORK_PROVIDER);
		london.setLatitude(51.5);
		london.setLongitude(-0.12);
		shadowOf(lm).simulateLocation(london);
		return london;
	}

	/** Changes the login password from More (old, new, confirmed), as a person does. */
	private static void changeLoginPassword(FragmentActivity main, String old, String password) {
		Activity change = AccountSettingsTest.open(main, R.id.setting_my_pwd_relativelayout);
		((EditText) change.findViewById(R.id.password_old_edittext)).setText(old);
		((EditText) change.findViewById(R.id.password_new_edittext)).setText(password);
		((EditText) change.findViewById(R.id.password_confirm_edittext)).setText(password);
		change.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		AppStarter.settle();
		assertTrue(change.isFinishing());
	}

	/** On the place screen: "use my location", where the device is (Paris); the screen it opens. */
	private static Activity atMyLocation(Activity fence) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fence.findViewById(R.id.geo_fence_use_my_location).performClick();
		AppStarter.settle();
		Activity next = opened(fence, SuperPasswordSecurityLocationActivity.class);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		shadowOf(lm).simulateLocation(here);
		AppStarter.settle();
		return next;
	}

	/** Picks the second question on the question screen, answers "Rover" and goes on. */
	static void answerQuestion(Activity question) {
		pickQuestion(question);
		((EditText) question.findViewById(R.id.set_super_password_answer_edit_text)).setText("Rover");
		question.findViewById(R.id.set_super_pwd_qusetion_next_step_tv).performClick();
		AppStarter.settle();
	}

	/** Picks the second of the security questions. */
	private static void pickQuestion(Activity question) {
		question.findViewById(R.id.choose_layout).performClick();
		AppStarter.settle();
		Activity questions = opened(question, SelectSecurityQuestionActivity.class);
		Intent pick = questions.getIntent();
		ListView list = (ListView) questions.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(question).receiveResult(pick, shadowOf(questions).getResultCode(), shadowOf(questions).getResultIntent());
		AppStarter.settle();
	}

	/**
	 * The screen the activity opens once the core has answered, started. The core answers on its
	 * own thread, late on a busy machine: the main thread is run until the screen is asked for (a
	 * minute at most). Screens that others left open (Robolectric keeps them resumed) start
	 * meanwhile are passed over.
	 */
	static Activity opened(Activity from, Class<? extends Activity> screen) {
		long end = System.currentTimeMillis() + 60000;
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) == null || next.getComponent() == null
				|| !screen.getName().equals(next.getComponent().getClassName())) {
			assertTrue(screen.getSimpleName() + " not opened", System.currentTimeMillis() < end);
			if (next == null) {
				AppStarter.settle();
			}
		}
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		AppStarter.settle();
		return shown;
	}

	/** Links the e-mail through the screens (guide page, e-mail, question) and confirms it. */
	static void linkEmail(FragmentActivity main, String email) {
		Intent guide = new Intent(main, GuidePageLinkEmailActivity.class);
		guide.putExtra("3DaysOr7Days", true);
		Activity page = AppStarter.follow(guide);
		page.findViewById(R.id.link_email_button).performClick();
		AppStarter.settle();
		Activity setup = opened(page, NewSetupEmailActivity.class);
		((EditText) setup.findViewById(R.id.set_login_link_email)).setText(email);
		setup.findViewById(R.id.set_login_link_email_confirm_btn).performClick();
		AppStarter.settle();
		Activity question = opened(setup, NewSuperPasswordSecurityQuestionActivity.class);
		answerQuestion(question);
		Activity confirm = opened(question, NewConfirmEmailActivity.class);
		CoreServer.get().confirmEmail(email);
		AppStarter.settle();
		confirm.findViewById(R.id.account_confirm_email_btn).performClick();
		AppStarter.settle();
		// The finished screen goes away (Robolectric leaves it resumed); the success screen it opens is left.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(confirm);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}
}

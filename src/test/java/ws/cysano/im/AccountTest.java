package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppContext;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.login_registe.ActivateActivity;
import ws.cysano.im.ui.login_registe.SetupActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.my_account.ConfirmEmailActivity;
import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.im.ui.my_account.SetupEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.others.FeedbackActivity;
import ws.cysano.im.ui.others.MigrateFirstStepActivity;
import ws.cysano.im.ui.others.MigrateFourthStepActivity;
import ws.cysano.im.ui.others.MigrateSecondStepActivity;
import ws.cysano.im.ui.others.MigrateThirdStepActivity;
import ws.cysano.sentry.R;

/** The account: linking an e-mail from the More tab, removing the account, moving to the new app, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void removedAccountLeavesTheServerAndTheDeviceStartsAgain() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		long userId = AccountSettingsTest.me().userId;
		// The More tab's deactivate row, once the password is given, opens the removal screen.
		AccountSettingsTest.moreTab(main).checkDeactivatePassword("secret123");
		Activity destroy = AppStarter.follow(shadowOf(main).getNextStartedActivity());
		assertEquals(DestroyAccountActivity.class, destroy.getClass());

		destroy.findViewById(R.id.destroy_account_btn).performClick();
		AppStarter.settle();
		AppStarter.startServices();
		AppStarter.settle();

		assertNull("the server no longer has the account", CoreServer.get().user(userId));
		assertEquals(0, AccountApi.getAccountCount(destroy));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(((DestroyAccountActivity) destroy).progressDialog.isShowing());
	}

	@Test
	public void moveToTheNewAppRunsToItsLastStep() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		// The new app is installed.
		Intent newAppLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(NEW_APP);
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(newAppLaunch, resolveInfo(NEW_APP + ".Launcher"));
		PackageInfo newApp = new PackageInfo();
		newApp.packageName = NEW_APP;
		shadowOf(main.getPackageManager()).installPackage(newApp);

		Activity first = AppStarter.follow(new Intent(main, MigrateFirstStepActivity.class));
		first.findViewById(R.id.migrate_first_step_has_download_button).performClick();
		Activity second = AppStarter.follow(shadowOf(first).getNextStartedActivity());
		assertEquals(MigrateSecondStepActivity.class, second.getClass());
		second.findViewById(R.id.migrate_second_step_migrate_button).performClick();
		Activity third = AppStarter.follow(shadowOf(second).getNextStartedActivity());
		assertEquals(MigrateThirdStepActivity.class, third.getClass());
		assertEquals(0, SettingPrefs.getInt2("currentUserId", third));

		third.findViewById(R.id.migrate_third_step_open_button).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NEW_APP, opened.getComponent().getPackageName());
		assertEquals(main.getPackageName(), opened.getStringExtra(SettingPrefs.dataMigrateCallerKey));

		// The new app, started by this one, keeps its caller (AdActivity) and its main screen's
		// button opens the last step: the data moved, the caller is told.
		SettingPrefs.putString2(SettingPrefs.dataMigrateCallerKey, main.getPackageName(), main);
		main.findViewById(R.id.data_migrate_check_button).performClick();
		Activity fourth = AppStarter.follow(shadowOf(main).getNextStartedActivity());
		assertEquals(MigrateFourthStepActivity.class, fourth.getClass());
		fourth.findViewById(R.id.migrate_fourth_step_ok_button).performClick();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("ws.cysano.im.ui.others.MigrateAgainStepActivity", told.getComponent().getClassName());
		assertEquals(SettingPrefs.oneValue, told.getStringExtra(SettingPrefs.dataMigrateKey));
		assertEquals(Activity.RESULT_OK, shadowOf(fourth).getResultCode());
	}

	/** A phone number linked (the number screen, its code) goes to the signed-in account on the server. */
	@Test
	public void aLinkedPhoneBelongsToTheSignedInAccount() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		CoreServer.User me = AccountSettingsTest.me();
		// The number screen as My account's phone row opens it.
		Intent link = new Intent(main, SetupActivity.class);
		link.putExtra("linkPhone", "linkPhone");
		Activity setup = AppStarter.follow(link);
		// Only the link row's Continue shows, not sign-up's.
		assertTrue(setup.findViewById(R.id.setup_link_continue_btn).isShown());
		assertFalse(setup.findViewById(R.id.setup_continue_btn).isShown());
		((EditText) setup.findViewById(R.id.setup_phonenumber_editview)).setText("2125550100");
		setup.findViewById(R.id.setup_link_continue_btn).performClick();
		AppStarter.settle();
		// "Is this your number?": OK; the code is sent by text message.
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		AppStarter.settle();
		Activity activate = AppStarter.follow(shadowOf(setup).getNextStartedActivity());
		assertEquals(ActivateActivity.class, activate.getClass());
		String number = "1" + "2125550100";
		((EditText) activate.findViewById(R.id.activate_code_editview)).setText("" + CoreServer.get().activationCode(number));
		activate.findViewById(R.id.activate_continue_btn).performClick();
		AppStarter.settle();

		assertEquals(number, me.phone);
		assertEquals(me, CoreServer.get().findByPhone(number));
		assertEquals("still signed in to the account", me.userId, AccountSettingsTest.me().userId);
	}

	@Test
	public void feedbackNamesTheAccountId() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity feedback = AppStarter.follow(new Intent(main, FeedbackActivity.class));
		((EditText) feedback.findViewById(R.id.feedback_editview)).setText("The app works.");
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		Intent chooser = null;
		for (int i = 0; i < 5 && chooser == null; i++) {
			AppStarter.settle();
			chooser = shadowOf(feedback).getNextStartedActivity();
		}
		assertNotNull("the mail is handed to a mail app", chooser);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT),
				mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("ID:" + AccountSettingsTest.me().publicUserId + " "));
		// More -> Help and about -> About: the version with the brand the feedback names.
		Activity help = AccountSettingsTest.open(main, R.id.setting_about_relativelayout);
		help.findViewById(R.id.about_relativelayout).performClick();
		Activity about = AppStarter.follow(shadowOf(help).getNextStartedActivity());
		String version = ((TextView) about.findViewById(R.id.about_version_textview)).getText().toString();
		assertTrue(version, version.endsWith("." + AppContext.appBrand) && !version.contains("null"));
	}

	@Test
	public void emailRowsLinkAnEmail() {
		CoreServer.get().addUser("Bob", null, "bob@example.org");
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		// The e-mail screen, as the super password screen opens it.
		Activity setup = AppStarter.follow(new Intent(main, SetupEmailActivity.class));
		assertNull(submitEmail(setup, "alice@example"));
		assertEquals(AccountSettingsTest.getString(R.string.my_account_login_email_tip), ShadowToast.getTextOfLatestToast());
		assertNull(submitEmail(setup, "bob@example.org"));
		assertEquals(AccountSettingsTest.getString(R.string.my_account_login_duplicate_email), AccountSettingsTest.latestDialogMessage());
		Activity confirm = submitEmail(setup, "alice@example.org");
		assertEquals(ConfirmEmailActivity.class, confirm.getClass());
		assertEquals("alice@example.org", AccountSettingsTest.me().pendingEmail);

		// Not confirmed yet: the More tab's e-mail row leads back to it.
		AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_email_relativelayout).performClick();
		AppStarter.settle();
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertNotNull("the e-mail row opened the guide page", guide);
		assertEquals(GuidePageLinkEmailActivity.class.getName(), guide.getComponent().getClassName());

		confirm.findViewById(R.id.account_confirm_email_btn).performClick();
		AppStarter.settle();
		assertNull(AccountSettingsTest.me().email);
		CoreServer.get().confirmEmail("alice@example.org");
		confirm.findViewById(R.id.account_confirm_email_btn).performClick();
		AppStarter.settle();
		assertEquals("alice@example.org", AccountSettingsTest.me().email);
		assertEquals("alice@example.org", SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, confirm));
	}

	/** A linked e-mail whose name's second half recurs in its domain: the More tab masks the name's half only. */
	@Test
	public void theMoreTabMasksOnlyTheEmailsName() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity confirm = submitEmail(AppStarter.follow(new Intent(main, SetupEmailActivity.class)), "anna@annamail.com");
		CoreServer.get().confirmEmail("anna@annamail.com");
		ChatScreenTest.tap(confirm, confirm.findViewById(R.id.account_confirm_email_btn));
		AppStarter.settle();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		TextView row = (TextView) AccountSettingsTest.moreTab(main).getView().findViewById(R.id.setting_email_my_textview);
		assertEquals("an**@annamail.com", row.getText().toString());
	}

	/** Types the e-mail, taps OK and returns the screen that opens, if one does. */
	private static Activity submitEmail(Activity setup, String email) {
		((EditText) setup.findViewById(R.id.set_login_link_email)).setText(email);
		setup.findViewById(R.id.set_login_link_email_confirm_btn).performClick();
		AppStarter.settle();
		Intent next = shadowOf(setup).getNextStartedActivity();
		return next == null ? null : AppStarter.follow(next);
	}

	private static final String NEW_APP = "ws.cysano.cmn";

	private static ResolveInfo resolveInfo(String activity) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = NEW_APP;
		info.activityInfo.name = activity;
		return info;
	}
}

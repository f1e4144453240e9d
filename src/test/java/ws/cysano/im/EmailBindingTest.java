package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.telvivex.db.SettingDatabase;
import app.util.ClickGuard;
import app.util.LoadingDialog;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.graphical_psw.SelectSecurityQuestionActivity;
import ws.cysano.im.ui.my_account.EmailReceiveActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewConfirmEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewSetupEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewSuperPasswordSecurityQuestionActivity;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.sentry.R;

/**
 * A signed-up user links an e-mail to the account: the guide page, the e-mail, a security question,
 * then the confirmation screen, whose OK holds until the link sent to the e-mail is followed.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailBindingTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void userLinksAnEmailAndConfirmsIt() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity question = submit(emailScreen(main), "Alice@Example.org");
		assertEquals(NewSuperPasswordSecurityQuestionActivity.class, question.getClass());

		question.findViewById(R.id.choose_layout).performClick();
		AppStarter.settle();
		Intent pick = shadowOf(question).getNextStartedActivity();
		Activity questions = Robolectric.buildActivity(SelectSecurityQuestionActivity.class, pick).setup().get();
		ListView list = (ListView) questions.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(question).receiveResult(pick, shadowOf(questions).getResultCode(), shadowOf(questions).getResultIntent());
		AppStarter.settle();
		((EditText) question.findViewById(R.id.set_super_password_answer_edit_text)).setText("Rover");
		question.findViewById(R.id.set_super_pwd_qusetion_next_step_tv).performClick();
		AppStarter.settle();

		CoreServer.User me = AccountSettingsTest.me();
		assertEquals("alice@example.org", me.pendingEmail);
		assertNull("not the account's until confirmed", me.email);
		Activity confirm = AppStarter.follow(shadowOf(question).getNextStartedActivity());
		assertEquals(NewConfirmEmailActivity.class, confirm.getClass());

		confirm.findViewById(R.id.account_confirm_email_btn).performClick();
		AppStarter.settle();
		assertEquals(AccountSettingsTest.getString(R.string.Key_5139_set_email_confirm_warning_content),
				AccountSettingsTest.latestDialogMessage());
		assertFalse(confirm.isFinishing());
		assertEquals("", SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, confirm));

		CoreServer.get().confirmEmail("alice@example.org");
		AppStarter.settle();
		confirm.findViewById(R.id.account_confirm_email_btn).performClick();
		AppStarter.settle();
		assertTrue(confirm.isFinishing());
		assertEquals("alice@example.org", me.email);
		assertEquals("alice@example.org", SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, confirm));
		// Back on the main screen (paused and resumed behind the e-mail screens), the More tab shows it.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		MoreFragment more = AccountSettingsTest.moreTab(main);
		TextView row = (TextView) more.getView().findViewById(R.id.setting_email_my_textview);
		assertEquals(more.maskEmail("alice@example.org"), row.getText().toString());
	}

	@Test
	public void aMalformedEmailOrOneOfAnotherAccountIsRefused() {
		CoreServer.get().addUser("Bob", null, "bob@example.org");
		Activity setup = emailScreen(SignUpTest.signUp("Alice", "secret123"));

		assertNull(submit(setup, "alice@example"));
		assertEquals(AccountSettingsTest.getString(R.string.my_account_login_email_tip), ShadowToast.getTextOfLatestToast());
		assertNull(submit(setup, "bob@example.org"));
		assertEquals(AccountSettingsTest.getString(R.string.my_account_login_duplicate_email),
				AccountSettingsTest.latestDialogMessage());
		assertNull(AccountSettingsTest.me().pendingEmail);
	}

	/**
	 * The not-received screen's Confirm, with the phone's screen turned off and on before the
	 * server's answer: the answer (not yet confirmed) takes the spinner away.
	 */
	@Test
	public void theConfirmSpinnerGoesWhenTheAnswerComesAfterTheScreenWasOffAndOn() throws Exception {
		Activity question = submit(emailScreen(SignUpTest.signUp("Ada", "secret123")), "ada@example.org");
		PasswordResetTest.answerQuestion(question);
		Activity confirm = PasswordResetTest.opened(question, NewConfirmEmailActivity.class);
		CloudBackupTest.finger(confirm, R.id.account_confirm_email_not_receive_relativelayout);
		Activity receive = CloudBackupTest.cover(confirm, shadowOf(confirm).getNextStartedActivity());
		assertEquals(EmailReceiveActivity.class, receive.getClass());

		ShadowDialog.reset();
		ClickGuard.reset();
		ChatScreenTest.tap(receive, receive.findViewById(R.id.account_confirm_email_btn));
		for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof LoadingDialog && spinner.isShowing());
		CoreServer.get().drain();
		Instrumentation device = InstrumentationRegistry.getInstrumentation();
		device.callActivityOnPause(receive);
		device.callActivityOnStop(receive);
		device.callActivityOnRestart(receive);
		device.callActivityOnStart(receive);
		device.callActivityOnResume(receive);
		AppStarter.settle();
		assertEquals(AccountSettingsTest.getString(R.string.Key_5139_set_email_confirm_warning_content),
				AccountSettingsTest.latestDialogMessage());
		assertFalse("the spinner shown for Confirm is gone", spinner.isShowing());
	}

	/**
	 * The confirmation screen's Resend (no mail came), answered Continue, cancels the setup and opens
	 * the guide page again, which opens the e-mail screen; Back from that screen leaves the guide page
	 * showing, not the e-mail screen once more.
	 */
	@Test
	public void backFromTheEmailScreenAfterResendShowsTheGuidePage() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity setup = emailScreen(main);
		((EditText) setup.findViewById(R.id.set_login_link_email)).setText("amy@example.org");
		CloudBackupTest.finger(setup, R.id.set_login_link_email_confirm_btn);
		Activity question = PasswordResetTest.opened(setup, NewSuperPasswordSecurityQuestionActivity.class);
		PasswordResetTest.answerQuestion(question);
		Activity confirm = PasswordResetTest.opened(question, NewConfirmEmailActivity.class);
		CloudBackupTest.finger(confirm, R.id.account_confirm_email_resend_btn);
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		Activity guide = PasswordResetTest.opened(confirm, GuidePageLinkEmailActivity.class);
		Activity again = CloudBackupTest.cover(guide, shadowOf(guide).getNextStartedActivity());
		assertEquals(NewSetupEmailActivity.class, again.getClass());

		again.onBackPressed();
		CloudBackupTest.back(again, guide);
		assertNull("the e-mail screen is not opened again", shadowOf(guide).getNextStartedActivity());
		assertFalse(guide.isFinishing());
	}

	/** The guide page the main screen opens for a new account without an e-mail; Link e-mail. */
	private static Activity emailScreen(FragmentActivity main) {
		Intent guide = new Intent(main, GuidePageLinkEmailActivity.class);
		guide.putExtra("3DaysOr7Days", true);
		Activity page = AppStarter.follow(guide);
		page.findViewById(R.id.link_email_button).performClick();
		AppStarter.settle();
		Activity setup = AppStarter.follow(shadowOf(page).getNextStartedActivity());
		assertEquals(NewSetupEmailActivity.class, setup.getClass());
		return setup;
	}

	/** Types the e-mail, confirms it and returns the screen that opens, if one does. */
	private static Activity submit(Activity setup, String email) {
		((EditText) setup.findViewById(R.id.set_login_link_email)).setText(email);
		setup.findViewById(R.id.set_login_link_email_confirm_btn).performClick();
		AppStarter.settle();
		Intent next = shadowOf(setup).getNextStartedActivity();
		return next == null ? null : AppStarter.follow(next);
	}
}

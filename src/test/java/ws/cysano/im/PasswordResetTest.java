package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.graphical_psw.SelectSecurityQuestionActivity;
import ws.cysano.im.ui.login_registe.ForgotMainPasswordStep2Activity;
import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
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
		Intent step2 = shadowOf(page).getNextStartedActivity();
		assertEquals(ForgotMainPasswordStep2Activity.class.getName(), step2.getComponent().getClassName());
	}

	private static String string(int id, Object arg) {
		return RuntimeEnvironment.getApplication().getString(id, arg);
	}

	/** Types the account's e-mail and a super password, taps Next; the message of the dialog that shows, or null. */
	private static String next(Activity page, String superPassword) {
		((EditText) page.findViewById(R.id.forgot_main_password_email)).setText("alice@example.org");
		((EditText) page.findViewById(R.id.forgot_main_password_super_password)).setText(superPassword);
		org.robolectric.shadows.ShadowDialog.reset();
		app.util.ClickGuard.reset();
		page.findViewById(R.id.forget_main_password_next_tv).performClick();
		AppStarter.settle();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (!(dialog instanceof app.ui.dialog2.CustomDialog) || !dialog.isShowing()) {
			return null;
		}
		dialog.dismiss();
		return ((app.ui.dialog2.CustomDialog) dialog).messageView.getText().toString();
	}

	/** Links the e-mail through the screens (guide page, e-mail, question) and confirms it. */
	static void linkEmail(FragmentActivity main, String email) {
		Intent guide = new Intent(main, GuidePageLinkEmailActivity.class);
		guide.putExtra("3DaysOr7Days", true);
		Activity page = AppStarter.follow(guide);
		page.findViewById(R.id.link_email_button).performClick();
		AppStarter.settle();
		Activity setup = AppStarter.follow(shadowOf(page).getNextStartedActivity());
		((EditText) setup.findViewById(R.id.set_login_link_email)).setText(email);
		setup.findViewById(R.id.set_login_link_email_confirm_btn).performClick();
		AppStarter.settle();
		Activity question = AppStarter.follow(shadowOf(setup).getNextStartedActivity());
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
		Activity confirm = AppStarter.follow(shadowOf(question).getNextStartedActivity());
		CoreServer.get().confirmEmail(email);
		AppStarter.settle();
		confirm.findViewById(R.id.account_confirm_email_btn).performClick();
		AppStarter.settle();
		// The finished screen goes away (Robolectric leaves it resumed).
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(confirm);
	}
}

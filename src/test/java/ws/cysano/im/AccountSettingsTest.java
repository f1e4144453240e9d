package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import app.core.AppState;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.others.PasswordActivity;
import ws.cysano.im.ui.user.MyProfileEditItemActivity;
import ws.cysano.sentry.R;

/** The signed-up user's account on the More tab: the name and the login password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void userRenamesHimselfFromTheMoreTab() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity edit = open(main, R.id.user_name_edit_iv);
		assertEquals(MyProfileEditItemActivity.class, edit.getClass());
		assertEquals("Alice", text(edit, R.id.my_profile_edit_fullname_textview));

		((EditText) edit.findViewById(R.id.my_profile_edit_fullname_textview)).setText("Alicia");
		edit.findViewById(R.id.my_profile_edit1_item_save).performClick();
		AppStarter.settle();

		assertTrue("the screen closes once the server took the name", edit.isFinishing());
		assertEquals("Alicia", me().profile.fullName);
		assertEquals("Alicia", AppState.getInstance(main).getAccount().fullName);
	}

	@Test
	public void anEmptyNameIsRefused() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity edit = open(main, R.id.user_name_edit_iv);
		((EditText) edit.findViewById(R.id.my_profile_edit_fullname_textview)).setText("  ");
		edit.findViewById(R.id.my_profile_edit1_item_save).performClick();
		AppStarter.settle();

		assertEquals(getString(R.string.profile_name_length), latestDialogMessage());
		assertFalse(edit.isFinishing());
		assertEquals("Alice", AppState.getInstance(main).getAccount().fullName);
	}

	@Test
	public void userChangesHisLoginPassword() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		String serverToken = me().superPasswordToken;
		Activity change = open(main, R.id.setting_my_pwd_relativelayout);
		assertEquals(PasswordActivity.class, change.getClass());

		typePasswords(change, "secret123", "newpass99", "newpass99");
		// "Change the password?": OK.
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		AppStarter.settle();

		assertTrue(change.isFinishing());
		assertNotEquals("the server's password token follows the new password", serverToken, me().superPasswordToken);
		// The old password no longer opens the change screen's check; the new one does.
		PasswordActivity again = (PasswordActivity) open(main, R.id.setting_my_pwd_relativelayout);
		assertFalse(PasswordActivity.invokeValidatePasswordChange(again, "secret123", "other123", "other123"));
		assertTrue(PasswordActivity.invokeValidatePasswordChange(again, "newpass99", "other123", "other123"));
	}

	@Test
	public void aWrongOldPasswordOrUnlikeNewOnesAreRefused() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		String serverToken = me().superPasswordToken;
		Activity change = open(main, R.id.setting_my_pwd_relativelayout);

		typePasswords(change, "wrong999", "newpass99", "newpass99");
		assertEquals(getString(R.string.password_acitivity_password_error_oldpassword), latestDialogMessage());
		typePasswords(change, "secret123", "newpass99", "newpass98");
		assertEquals(getString(R.string.password_not_match), latestDialogMessage());
		typePasswords(change, "secret123", "abc", "abc");
		assertEquals(getString(R.string.password_lenght_error_content2), latestDialogMessage());

		assertFalse(change.isFinishing());
		assertEquals(serverToken, me().superPasswordToken);
	}

	/** Types the three password fields and taps Continue. */
	private static void typePasswords(Activity change, String old, String password, String confirm) {
		((EditText) change.findViewById(R.id.password_old_edittext)).setText(old);
		((EditText) change.findViewById(R.id.password_new_edittext)).setText(password);
		((EditText) change.findViewById(R.id.password_confirm_edittext)).setText(confirm);
		change.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
	}

	static CoreServer.User me() {
		return CoreServer.get().user(Jucore.getInstance().getClientInstance().GetUserID());
	}

	/** Taps the More tab and returns its fragment. */
	static MoreFragment moreTab(FragmentActivity main) {
		((GridView) main.findViewById(R.id.main_gridview)).performItemClick(null, 4, 4);
		AppStarter.settle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MoreFragment) {
				assertTrue(f.isVisible());
				return (MoreFragment) f;
			}
		}
		throw new AssertionError("no More tab");
	}

	/** On the More tab, taps the row and returns the screen it opens. */
	static Activity open(FragmentActivity main, int row) {
		moreTab(main).getView().findViewById(row).performClick();
		AppStarter.settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull("the row opened a screen", next);
		return AppStarter.follow(next);
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The message of the dialog that shows last, which is then closed. */
	static String latestDialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		return ((CustomDialog) dialog).messageView.getText().toString();
	}
}

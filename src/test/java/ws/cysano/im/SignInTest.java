package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.sentry.R;

/** A user who signed up starts the app again later and signs in with the password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void theRightPasswordOpensTheAccountOnALaterStart() {
		SignUpTest.signUp("Alice", "secret123");
		int record = AppState.getInstance().getCurrentUser().recordId;
		Activity signIn = restart();

		assertEquals(getString(R.string.Key_5208_login_page_warning_1_content, "4"), type(signIn, "secret124"));
		assertFalse(signIn.isFinishing());

		assertNull(type(signIn, "secret123"));
		Intent next = shadowOf(signIn).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity main = AppStarter.follow(next);
		assertEquals(record, AppState.getInstance().getCurrentUser().recordId);
		assertTrue(AppStarter.visibleTexts(main).contains("Alice"));
		assertEquals("the activated device is signed in to the server again", 2, AppState.state);
	}

	/**
	 * Five wrong passwords lock sign-in for an hour, even for the right one; an account with a super
	 * password is offered its reset.
	 */
	@Test
	public void fiveWrongPasswordsLockSignInForAnHour() {
		SignUpTest.signUp("Alice", "secret123");
		Activity signIn = restart();
		for (int left = 4; left > 0; left--) {
			assertEquals(getString(R.string.Key_5208_login_page_warning_1_content, "" + left), type(signIn, "wrong" + left));
		}
		String locked = getString(R.string.Key_5212_login_page_warning_3_content, "60");
		assertEquals(locked, type(signIn, "wrong0"));
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.positiveButton.getVisibility());
		assertEquals(getString(R.string.Key_5210_login_page_warning_2_link), dialog.positiveButton.getText().toString());
		dialog.positiveButton.performClick();
		assertEquals(ReSetSuperPasswordFirstActivity.class.getName(),
				shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

		assertEquals("the right password is refused while locked", locked, type(signIn, "secret123"));
		assertNull(shadowOf(signIn).getNextStartedActivity());

		// An hour later (the app reads the wall clock, which Robolectric does not move).
		SettingDatabase.saveSetting(SettingPrefs.lockTimeKey, System.currentTimeMillis() - 3660000L, signIn);
		assertNull(type(signIn, "secret123"));
		assertNotNull(shadowOf(signIn).getNextStartedActivity());
	}

	/**
	 * Starts the app again. Robolectric keeps one process, so what the app drops when it exits
	 * (Lockouter.exitApp, before it kills its process) is dropped here; the launcher icon then starts it.
	 */
	static Activity restart() {
		Jucore.getInstance().getClientInstance().Disconnect();
		AppState state = AppState.getInstance();
		AppState.state = 0;
		AppState.isBusy = false;
		state.isReady = false;
		state.isInitialized = false;
		state.cleanAllData(false);
		SettingPrefs.putInt2("currentUserId", 0, RuntimeEnvironment.getApplication());
		Activity signIn = AppStarter.launch();
		assertEquals(SignInActivity.class, signIn.getClass());
		assertTrue(AccountApi.getAccountCount(signIn) >= 1);
		return signIn;
	}

	/** Types the password, taps OK; returns the message of the dialog that shows, or null. */
	static String type(Activity signIn, String password) {
		ShadowDialog.reset();
		((EditText) signIn.findViewById(R.id.sign_in_password_edit)).setText(password);
		signIn.findViewById(R.id.sign_in_button).performClick();
		AppStarter.settle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof CustomDialog) || !dialog.isShowing()) {
			return null;
		}
		dialog.dismiss();
		return ((CustomDialog) dialog).messageView.getText().toString();
	}

	private static String getString(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}
}

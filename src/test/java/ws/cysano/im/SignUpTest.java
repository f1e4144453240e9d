package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core.AppState;
import app.core.ConnectionMonitor;
import app.telvivex.db.AccountApi;
import app.telvivex.db.DatabaseUtil;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.sentry.R;

/** A new user signs up from the first screen and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Before
	public void freshDevice() {
		freshStart();
	}

	/**
	 * Each test is a new device, but Robolectric keeps the app's static fields between tests: the
	 * app's database helper still points at the last test's files, so it is closed first; and its
	 * clock starts again while the time of the last tap is kept, which would drop the next taps.
	 * The server stand-in lives on: the device is new to it, and purchases start unpaid. The app's
	 * state singleton would keep the last test's Application and user: a new one is made.
	 */
	static void freshStart() {
		DatabaseUtil.closeDatabases(null);
		ClickGuard.reset();
		CoreServer.get().newDevice();
		CoreServer.get().setPurchasesPaid(false);
		try {
			java.lang.reflect.Field state = AppState.class.getDeclaredField("instance");
			state.setAccessible(true);
			AppState last = (AppState) state.get(null);
			if (last != null && last.getContext() != null) {
				// A new process has no heartbeat: the last test's app, left in the background, must
				// not post its heartbeat into this one.
				if (ConnectionMonitor.expireTask != null) {
					ConnectionMonitor.expireTask.cancel();
				}
				ConnectionMonitor.expireTask = null;
				ConnectionMonitor.inBackground = false;
			}
			state.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void newUserSignsUpAndSeesTheMainScreen() {
		FragmentActivity main = signUp("Alice", "secret123");

		Set<Class<?>> tabs = new HashSet<Class<?>>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			tabs.add(f.getClass());
		}
		assertTrue(tabs.toString(), tabs.containsAll(java.util.Arrays.asList(ChatFragment.class, FriendFragment.class,
				CallHistoryManagerFragment.class, SafeboxFragment.class, MoreFragment.class)));
		assertEquals(1, AccountApi.getAccountCount(main));
		CoreServer.User account = CoreServer.get().user(Jucore.getInstance().getClientInstance().GetUserID());
		assertNotNull("the server registered and activated the account", account);
		assertNotNull("the super password was set on the server", account.superPasswordToken);
		assertEquals("the name typed at sign-up is on the server", "Alice", account.profile.fullName);
	}

	@Test
	public void badInputOrNoServerStopsTheSignUp() {
		Activity setup = openSetupPassword();
		assertEquals(getString(R.string.password_name_error), submit(setup, "", "secret123", "secret123"));
		assertEquals(getString(R.string.password_not_match), submit(setup, "Bob", "secret123", "secret124"));
		assertEquals(getString(R.string.password_acitivity_password_error_tip), submit(setup, "Bob", "abc", "abc"));
		assertEquals(0, AccountApi.getAccountCount(setup));

		CoreServer.get().setReachable(false);
		try {
			Activity welcome = AppStarter.launch();
			welcome.findViewById(R.id.activation_signup_btn).performClick();
			AppStarter.settle();
			assertEquals(getString(R.string.net_error2), ((CustomDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
			assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		} finally {
			CoreServer.get().setReachable(true);
		}
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Types the three fields, taps Continue and returns the message of the dialog that shows. */
	private static String submit(Activity setup, String name, String password, String confirm) {
		((EditText) setup.findViewById(R.id.password_name_edittext)).setText(name);
		((EditText) setup.findViewById(R.id.password_edittext)).setText(password);
		((EditText) setup.findViewById(R.id.password_confirm_edit)).setText(confirm);
		setup.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = ((CustomDialog) dialog).messageView.getText().toString();
		dialog.dismiss();
		return message;
	}

	/** The device is on wifi (Robolectric's default network is a slow mobile one, which the app refuses). */
	static Application onWifi() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return app;
	}

	/** From the first screen, taps Sign up: the app connects and shows the password screen. */
	static Activity openSetupPassword() {
		onWifi();
		Activity welcome = AppStarter.launch();
		assertEquals(WelcomeActivity.class, welcome.getClass());
		welcome.findViewById(R.id.activation_signup_btn).performClick();
		AppStarter.settle();
		Activity setup = AppStarter.follow(shadowOf(welcome).getNextStartedActivity());
		assertEquals(SetupPasswordActivity.class, setup.getClass());
		return setup;
	}

	/** Signs a new user up through the app's screens and returns the main screen it opens. */
	static FragmentActivity signUp(String name, String password) {
		Activity setup = openSetupPassword();
		((EditText) setup.findViewById(R.id.password_name_edittext)).setText(name);
		((EditText) setup.findViewById(R.id.password_edittext)).setText(password);
		((EditText) setup.findViewById(R.id.password_confirm_edit)).setText(password);
		setup.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
		// "Your password is ...": OK.
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		AppStarter.settle();
		// "Complete your info": not now, which submits the registration.
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
		AppStarter.settle();
		Intent next = shadowOf(setup).getNextStartedActivity();
		assertNotNull("the sign-up opened the next screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AppStarter.settle();
		assertFalse(main.isFinishing());
		// What the main screen opens next (a new user's match screen) is left unopened.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
				|| shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}
}

package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.my_account.FirstLoginActivity;
import ws.cysano.im.ui.my_account.FirstLoginAlertActivity;
import ws.cysano.im.ui.my_account.SetAccountPasswordActivity;
import ws.cysano.sentry.R;

/** An account with a linked e-mail signs in on a new device (Welcome, Login) and finds its friends there. */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceLoginTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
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
		// The More tab shows the account's id, and feedback names it.
		String id = main.getString(R.string.cysano_id, String.valueOf(me.publicUserId));
		assertEquals(id, ((TextView) AccountSettingsTest.moreTab((FragmentActivity) main).getView().findViewById(R.id.user_id_tv)).getText().toString());
		assertEquals(me.publicUserId, AppState.getInstance().getAccount().accountId);
		assertEquals("the master password typed is the super password the super password screens hash", "secret123", AppState.deviceName);
	}

	/** On a new device, the account signs in from Welcome, Login and the device's password screen: the main screen. */
	static FragmentActivity signIn(String email, String password) {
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

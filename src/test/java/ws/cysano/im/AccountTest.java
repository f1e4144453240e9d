package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.telvivex.db.AccountApi;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.my_account.DestroyAccountActivity;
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
}

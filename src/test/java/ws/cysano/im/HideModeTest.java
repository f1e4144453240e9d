package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.AppState;
import app.settings.SecuritySettings;
import app.shared.lib.core.hidden.HiddenModeHelper;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.hidemode.TestDialActivity;
import ws.cysano.im.ui.others.SecuritySettingsActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/**
 * Hide mode is a premium feature: without the premium version it cannot be had, nor kept. Once paid,
 * its set-up keeps the code and dials it; the set-up ends only when that dial is caught, which
 * nothing in the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class HideModeTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void withoutPremiumHideModeCannotBeTurnedOnAndIsTurnedOff() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		// Hide mode was on from an earlier premium version, which this account no longer has.
		new HiddenModeHelper().setPassword("2468", main);
		new HiddenModeHelper().enable(main);
		AppState.getInstance().getHelper().hideMode = true;

		Activity security = AccountSettingsTest.open(main, R.id.setting_security_relativelayout);
		assertEquals(SecuritySettingsActivity.class, security.getClass());
		assertEquals(AccountSettingsTest.getString(R.string.hiddenmode_has_off), ShadowToast.getTextOfLatestToast());
		assertFalse(SecuritySettings.isHideMode(main));
		assertNull("the dial code is forgotten", HiddenModeHelper.getAppLaunchKey(main));

		CMCheckBox hideMode = (CMCheckBox) security.findViewById(R.id.security_settings_hidemode_checkbox_checkbox);
		hideMode.performClick();
		AppStarter.settle();
		assertFalse(hideMode.isChecked());
		assertNull("no hide-mode password screen opens", shadowOf(security).getNextStartedActivity());
		assertFalse(SecuritySettings.isHideMode(main));
	}

	@Test
	public void paidByCardTheSetUpKeepsItsCodeAndDialsIt() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity card = PremiumPurchaseTest.cardScreen(main);
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().drain();
		AppStarter.settle();

		Activity security = AccountSettingsTest.open(main, R.id.setting_security_relativelayout);
		Activity password = PrivateNumberTest.tap(security, security.findViewById(R.id.security_settings_hidemode_checkbox_checkbox));
		((EditText) password.findViewById(R.id.set_hide_password_edittext)).setText("2468");
		Activity dial = PrivateNumberTest.tap(password, password.findViewById(R.id.set_hide_pw_sure_btn));
		assertEquals(TestDialActivity.class, dial.getClass());
		assertEquals("2468", HiddenModeHelper.getAppLaunchKey(main));
		assertTrue(AppStarter.visibleTexts(dial).contains("Dial ##2468 to open the app"));

		dial.findViewById(R.id.test_dial_turnon_btn).performClick();
		AppStarter.settle();
		Intent dialled = shadowOf(dial).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dialled.getAction());
		assertEquals("tel:##2468", dialled.getData().getScheme() + ":" + dialled.getData().getSchemeSpecificPart());
	}
}

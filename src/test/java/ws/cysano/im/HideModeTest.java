package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.AppState;
import app.settings.SecuritySettings;
import app.shared.lib.core.hidden.HiddenModeHelper;
import ws.cysano.im.ui.others.SecuritySettingsActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/** Hide mode is a premium feature: without the premium version it cannot be had, nor kept. */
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
}

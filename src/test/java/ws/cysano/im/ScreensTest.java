package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.ClickGuard;

import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;
import ws.cysano.im.ui.update.DownloadCMActivity;
import ws.cysano.sentry.R;

/** Screens whose controls are wired through their layouts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		ClickGuard.reset();
	}

	/** The upgrade prompt's buttons reach its onClick: Download opens the upgrade screen, Ignore closes. */
	@Test
	public void upgradePromptDownloadsOrIgnores() {
		Intent prompt = new Intent(RuntimeEnvironment.getApplication(), DownloadCMActivity.class)
				.putExtra("enterance", "momo");
		DownloadCMActivity download = Robolectric.buildActivity(DownloadCMActivity.class, prompt).setup().get();
		download.findViewById(R.id.download_cm_setup_btn).performClick();
		Intent next = shadowOf(download).getNextStartedActivity();
		assertEquals(UpgradeFormalVersionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(download.isFinishing());

		ClickGuard.reset();
		DownloadCMActivity ignore = Robolectric.buildActivity(DownloadCMActivity.class, prompt).setup().get();
		assertFalse(ignore.isFinishing());
		ignore.findViewById(R.id.download_cm_ignore_btn).performClick();
		assertTrue(ignore.isFinishing());
		assertEquals(null, shadowOf(ignore).getNextStartedActivity());
	}

	/**
	 * More, the premium version, Vault: each feature page the premium screen turns to is titled
	 * with the feature the page shows (its heading).
	 */
	@Test
	public void premiumFeaturePagesAreTitledWithTheirFeature() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity premium = PlanPurchaseTest.openFromMore(main, R.id.setting_advanced_relativelayout);
		FragmentActivity pages = (FragmentActivity) PrivateNumberTest.tap(premium, premium.findViewById(R.id.vault_layout));
		ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager);
		int compared = 0;
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			AppStarter.settle();
			for (Fragment page : pages.getSupportFragmentManager().getFragments()) {
				TextView heading = page.getView() == null ? null : (TextView) page.getView().findViewById(R.id.text_view1);
				if (page.getUserVisibleHint() && heading != null) {
					assertEquals(heading.getText().toString(), AccountSettingsTest.text(pages, R.id.title_textview));
					compared++;
				}
			}
		}
		assertEquals("call filter, voicemail, vault and password manager", 4, compared);
	}
}

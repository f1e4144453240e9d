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
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.ClickGuard;

import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;
import ws.cysano.im.ui.others.advancedversion.AdvanceDisguiseFragment;
import ws.cysano.im.ui.others.advancedversion.AdvanceVerFragement;
import ws.cysano.im.ui.others.advancedversion.AdvancedLockScrnFragment;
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

	/**
	 * More, the premium version: each of its rows that is shown opens its own feature's page,
	 * titled as that feature from the start (the page's heading, where it has one, says the same).
	 */
	@Test
	public void premiumRowsOpenTheirOwnFeaturesPage() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity premium = PlanPurchaseTest.openFromMore(main, R.id.setting_advanced_relativelayout);
		int[][] rows = {{R.id.locksrcn_layout, R.string.advan_lckscrn_title}, {R.id.hide_layout, R.string.advan_ver_hide},
				{R.id.vault_layout, R.string.advan_set_vault_title}, {R.id.psw_layout, R.string.advan_ver_psw}};
		Class<?>[] pagesOf = {AdvancedLockScrnFragment.class, AdvanceDisguiseFragment.class, AdvanceVerFragement.class,
				AdvanceVerFragement.class};
		int opened = 0;
		for (int r = 0; r < rows.length; r++) {
			View row = premium.findViewById(rows[r][0]);
			if (!row.isShown()) {
				continue;
			}
			ClickGuard.reset();
			FragmentActivity pages = (FragmentActivity) PrivateNumberTest.tap(premium, row);
			String title = pages.getString(rows[r][1]);
			assertEquals(title, AccountSettingsTest.text(pages, R.id.title_textview));
			ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager);
			Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
			assertEquals(title, pagesOf[r], shown.getClass());
			TextView heading = (TextView) shown.getView().findViewById(R.id.text_view1);
			if (heading != null) {
				assertEquals(title, heading.getText().toString());
			}
			pages.finish();
			AppStarter.settle();
			opened++;
		}
		assertEquals("lock screen, vault and password manager", 3, opened);
	}
}

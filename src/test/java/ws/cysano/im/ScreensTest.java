package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
}

package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ws.cysano.im.ui.others.firstguide.FirstGuideActivity;

/** The first-run guide turns its pages by itself. */
@RunWith(RobolectricTestRunner.class)
public class FirstGuideTest {

	@Test
	public void theGuideTurnsToTheNextPageAfterItsDelay() {
		SignUpTest.freshStart();
		FirstGuideActivity guide = Robolectric.setupActivity(FirstGuideActivity.class);
		assertEquals(0, guide.viewPager.getCurrentItem());
		// The guide's timer fires a second after it opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, guide.viewPager.getCurrentItem());
	}
}

package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

/** The app starts as Android starts it and shows its first screen. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToTheFirstScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof KexinApp);
		Activity shown = AppStarter.launch();
		List<String> texts = AppStarter.visibleTexts(shown);
		System.out.println("Showing: " + shown.getClass().getName());
		for (String text : texts) {
			System.out.println("  " + text);
		}
		assertEquals(WelcomeActivity.class, shown.getClass());
		assertFalse(texts.isEmpty());
	}
}

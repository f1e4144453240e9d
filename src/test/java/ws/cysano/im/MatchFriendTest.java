package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.account.AccountConstants;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.match.MatchFriendActivity;
import ws.cysano.sentry.R;

/** A new user's first main screen opens the blind box match screen, whose matches come with ads. */
@RunWith(RobolectricTestRunner.class)
public class MatchFriendTest {

	/** The ad outcomes the screen hears on the app's event bus. */
	public static class AdEvents {
		final List<String> seen = new ArrayList<String>();

		@Subscribe
		public void on(String event) {
			seen.add(event);
		}
	}

	private final AdEvents ads = new AdEvents();

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		EventBus.getDefault().register(ads);
	}

	@After
	public void stopListening() {
		EventBus.getDefault().unregister(ads);
	}

	@Test
	public void newUserOpensABoxAndItsAdPlays() {
		MatchFriendActivity match = openMatchScreen();
		assertEquals("3", text(match, R.id.match_friend_time_left));
		CoreServer.get().addUser("Bob", null, null);

		match.findViewById(R.id.match_friend_tab).performClick();
		AppStarter.settle();
		assertEquals(Arrays.asList("show ad success"), ads.seen);
		assertFalse("the ad's outcome closes the loading dialog", match.dialog.isShowing());
		assertEquals(View.VISIBLE, match.findViewById(R.id.match_friend_already_layout).getVisibility());
		assertEquals("2", text(match, R.id.match_friend_time_left));
		assertEquals("an ad that goes with a match earns no time", 0, SettingPrefs.getMatchFriendAdTimes(match));
	}

	@Test
	public void anAdWatchedForMoreEarnsOneMatchUntilTheDailyMaximum() {
		MatchFriendActivity match = openMatchScreen();
		// The free matches are used up.
		match.countBean.setUsedCount(3);
		match.updateCountViews();
		assertEquals(View.VISIBLE, match.findViewById(R.id.match_friend_get_more).getVisibility());
		match.findViewById(R.id.match_friend_get_more).performClick();
		AppStarter.settle();
		assertEquals(Arrays.asList("show ad success"), ads.seen);
		assertEquals(1, SettingPrefs.getMatchFriendAdTimes(match));
		assertEquals("1", text(match, R.id.match_friend_time_left));

		// Used plus earned reach the daily maximum: no ad, the limit dialog instead.
		match.countBean.setUsedCount(9);
		match.findViewById(R.id.match_friend_get_more).performClick();
		AppStarter.settle();
		assertEquals(1, ads.seen.size());
		Dialog limit = ShadowDialog.getLatestDialog();
		assertTrue(limit.isShowing() && limit != match.dialog);
		assertEquals(1, SettingPrefs.getMatchFriendAdTimes(match));
	}

	/** A new user signs up; the main screen starts the match screen, which is then opened. */
	private static MatchFriendActivity openMatchScreen() {
		Activity main = SignUpTest.signUp("Alice", "secret123");
		// signUp leaves that screen unopened; the main screen marks it shown as it starts it.
		assertTrue(SettingDatabase.getBooleanSetting(AccountConstants.newCustomerKey, main));
		return (MatchFriendActivity) AppStarter.follow(new Intent(main, MatchFriendActivity.class));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ws.cysano.im.ui.login_registe.LoginFailedListActivity;
import ws.cysano.im.ui.login_registe.LoginSuccessListActivity;
import ws.cysano.sentry.R;

/** The security settings' login logs list the wrong passwords tried and the logins, with their times. */
@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void failedAndSuccessfulLoginsAreListedWithTheirTimes() {
		SignUpTest.signUp("Alice", "secret123");
		Activity signIn = SignInTest.restart();
		SignInTest.type(signIn, "guess1");
		SignInTest.type(signIn, "secret123");

		List<String> failed = rows(LoginFailedListActivity.class, R.id.login_failed_list_item_time_textview,
				R.id.login_failed_list_item_detail_textview);
		assertEquals(failed.toString(), 1, count(failed, "guess1"));
		assertTrue(failed.toString(), hasTime(failed));
		List<String> logins = rows(LoginSuccessListActivity.class, R.id.login_success_list_item_time_textview,
				R.id.login_success_list_item_detail_textview);
		assertEquals("the sign-up and the sign-in, listed for the user", 4, logins.size());
		assertTrue(logins.toString(), hasTime(logins));
	}

	/** The time and detail texts of the rows of a login log screen. */
	private static List<String> rows(Class<? extends Activity> screen, int time, int detail) {
		Activity list = Robolectric.buildActivity(screen).setup().get();
		ListView view = (ListView) list.findViewById(R.id.login_success_list_listview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			texts.add(((TextView) row.findViewById(time)).getText().toString());
			texts.add(((TextView) row.findViewById(detail)).getText().toString());
		}
		return texts;
	}

	private static int count(List<String> texts, String text) {
		int n = 0;
		for (String t : texts) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}

	/** A date and time as the app writes them (e.g. 2026-12-16 08:45:12). */
	private static boolean hasTime(List<String> texts) {
		for (String t : texts) {
			if (t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
				return true;
			}
		}
		return false;
	}
}

package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.telvivex.db.ChatStore;
import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.im.ui.chat.secretary.SecretaryStartActivity;
import ws.cysano.sentry.R;

/** The chat secretary's reminders: set by the app's screens, fired by the alarm, shown to the user. */
@RunWith(RobolectricTestRunner.class)
public class SecretaryTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void firstRunReminderArrivesWhileInTheBackgroundAndShowsInTheSecretaryChat() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		Application app = RuntimeEnvironment.getApplication();
		String text = app.getString(R.string.secretary_msg1_login);
		PendingIntent login = alarm(101);
		assertNotNull("signing up sets the login reminder", login);

		toBackground(main);
		login.send();
		AppStarter.settle();

		Notification note = notification(101);
		assertNotNull("the reminder is announced while the app is in the background", note);
		assertEquals(text, note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification opens the secretary's start screen; the user comes back to the app,
		// whose chats list holds the secretary's row, and taps it: the reminder shows.
		assertEquals(SecretaryStartActivity.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		toForeground(main);
		openSecretaryRow(main);
		Activity secretary = AppStarter.follow(shadowOf(main).getNextStartedActivity());
		assertEquals(SecretaryListViewActivity.class, secretary.getClass());
		assertTrue(AppStarter.visibleTexts(secretary).toString(), AppStarter.visibleTexts(secretary).contains(text));

		// Tapping the notification as the signed-in user opens the main screen, not sign-in.
		assertEquals(MainActivity.class, AppStarter.follow(shadowOf(note.contentIntent).getSavedIntent()).getClass());
	}

	@Test
	public void theSecretarySwitchSilencesTheRemindersThatFollowIt() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		// The user comes back after more than 25 days (the app's clock is the host's, so the last
		// visit it keeps is moved back): the app sets the "unused" reminder.
		toBackground(main);
		SettingPrefs.putLong2("SecretaryLastLoginTime", System.currentTimeMillis() - 26 * 86400000L, main);
		toForeground(main);
		PendingIntent unused = alarm(103);
		assertNotNull(unused);
		toBackground(main);
		unused.send();
		AppStarter.settle();
		assertNotNull("with the switch on the reminder is announced", notification(103));
		manager().cancelAll();

		// In the secretary chat the user turns the secretary off.
		toForeground(main);
		openSecretaryRow(main);
		Activity secretary = AppStarter.follow(shadowOf(main).getNextStartedActivity());
		secretary.findViewById(R.id.chat_secretary_top_right_btn_relativelayout).performClick();
		assertEquals(secretary.getString(R.string.secretary_top_right_off_textview),
				((TextView) secretary.findViewById(R.id.chat_secretary_top_right_btn)).getText().toString());
		secretary.finish();

		toBackground(main);
		unused.send();
		alarm(101).send();
		AppStarter.settle();
		assertEquals("a reminder that follows the switch is kept quiet", null, notification(103));
		assertNotNull("the login reminder is always announced", notification(101));
		assertEquals(2, ChatStore.loadSecretaries(main).stream()
				.filter(m -> main.getString(R.string.secretary_msg9_unuse).equals(m.getContent())).count());

		// While the app is shown, a reminder goes to the secretary chat without a notification.
		manager().cancelAll();
		toForeground(main);
		alarm(101).send();
		AppStarter.settle();
		assertEquals(null, notification(101));
	}

	/** The pending alarm of a secretary reminder type, as the app handed it to the system. */
	static PendingIntent alarm(int type) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			if (a.operation != null && shadowOf(a.operation).getSavedIntent().getIntExtra("type", 0) == type) {
				return a.operation;
			}
		}
		return null;
	}

	static Notification notification(int id) {
		return shadowOf(manager()).getNotification(id);
	}

	static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The user leaves the app: the screen stops and the system ranks the process as a background one. */
	static void toBackground(Activity shown) {
		rank(shown, ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(shown);
		instrumentation.callActivityOnStop(shown);
		AppStarter.settle();
	}

	/** The user comes back: the screen shows again and the process is a foreground one. */
	static void toForeground(Activity shown) {
		rank(shown, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnRestart(shown);
		instrumentation.callActivityOnStart(shown);
		instrumentation.callActivityOnResume(shown);
		AppStarter.settle();
	}

	private static void rank(Activity shown, int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				shown.getPackageName(), android.os.Process.myPid(), null);
		process.importance = importance;
		shadowOf((ActivityManager) shown.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** Taps the secretary's row (its group id tag is -1) in the main screen's chats list. */
	static void openSecretaryRow(FragmentActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				ListView chats = ((ChatFragment) f).listView;
				for (int i = 0; i < chats.getAdapter().getCount(); i++) {
					// Robolectric lays no list out, so the row is made as the list would make it.
					View row = chats.getAdapter().getView(i, null, chats);
					if (Integer.valueOf(-1).equals(row.getTag(R.id.messages_item_count_textView))) {
						chats.performItemClick(row, i, i);
						return;
					}
				}
			}
		}
		throw new AssertionError("no secretary row in the chats list");
	}
}

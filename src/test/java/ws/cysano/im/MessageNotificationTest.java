package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.notification_set.NotificationsActivity;
import ws.cysano.sentry.R;

/** A friend's message that arrives while the app is in the background is announced, unless quiet mode is on. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

	@Before
	public void freshDevice() {
		new MessagingTest().freshDevice();
	}

	@Test
	public void aMessageInTheBackgroundIsAnnouncedUnlessQuietModeIsOn() {
		MainActivity main = MessagingTest.signedInWithFriend();
		SecretaryTest.toBackground(main);
		// The notification names the sender by Sentry ID, not by name.
		String announced = main.getString(R.string.kexin_pushmsg_offline_receive_msg,
				CoreServer.get().user(MessagingTest.friendId).publicUserId);
		assertEquals(Arrays.asList(announced), receive("Hi Alice"));
		SecretaryTest.manager().cancelAll();

		// The user turns quiet mode on in the notification settings and leaves the app again.
		SecretaryTest.toForeground(main);
		Activity settings = AppStarter.follow(new Intent(main, NotificationsActivity.class));
		settings.findViewById(R.id.notifications_manual_wurao_checkbox).performClick();
		settings.findViewById(R.id.notifications_main_back_btn).performClick();
		SecretaryTest.toBackground(main);
		assertEquals(Arrays.asList(), receive("Still there?"));
	}

	/** The friend sends a text; the texts of the app's notifications the device shows afterwards. */
	private static List<String> receive(String text) {
		CoreServer.get().sendTextFrom(MessagingTest.friendId, Jucore.myUserId, text);
		CoreServer.get().drain();
		AppStarter.settle();
		List<String> texts = new ArrayList<>();
		for (Notification n : shadowOf(SecretaryTest.manager()).getAllNotifications()) {
			// the core service's own "running" notification carries no text
			if (n.extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
				texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			}
		}
		return texts;
	}
}

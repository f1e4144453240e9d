package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.notification_set.NotificationsActivity;
import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;
import ws.cysano.sentry.R;

/** A friend's message that arrives while the app is in the background is announced, unless quiet mode is on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsTest.RawResourceFd.class)
public class MessageNotificationTest {

	@Before
	public void freshDevice() {
		new MessagingTest().freshDevice();
		// The tone list plays each tone it is given, silently, as CallsTest's ring does.
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw:" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void aMessageInTheBackgroundIsAnnouncedUnlessQuietModeIsOn() {
		MainActivity main = MessagingTest.signedInWithFriend();
		SecretaryTest.toBackground(main);
		// The notification names the sender by Sentry ID, not by name.
		String announced = main.getString(R.string.kexin_pushmsg_offline_receive_msg,
				CoreServer.get().user(MessagingTest.friendId).publicUserId);
		assertEquals(Arrays.asList(announced), receive("Hi Alice"));
		// a friend whose tone nobody chose sounds the default (his tone is Default, not Off)
		assertNotNull(SecretaryTest.manager().getNotificationChannel(lastWithText().getChannelId()).getSound());
		SecretaryTest.manager().cancelAll();

		// The user turns quiet mode on in the notification settings and leaves the app again.
		SecretaryTest.toForeground(main);
		Activity settings = AppStarter.follow(new Intent(main, NotificationsActivity.class));
		settings.findViewById(R.id.notifications_manual_wurao_checkbox).performClick();
		settings.findViewById(R.id.notifications_main_back_btn).performClick();
		SecretaryTest.toBackground(main);
		assertEquals(Arrays.asList(), receive("Still there?"));
	}

	/**
	 * Once the premium is paid by card, the friend's own message tone (Glass, chosen in his
	 * notification settings) is the sound of his message's notification and of its channel.
	 */
	@Test
	public void aFriendsOwnToneSoundsOnHisMessageOncePremiumIsPaid() {
		MainActivity main = MessagingTest.signedInWithFriend();
		chooseFriendsTone(main, "Glass");

		SecretaryTest.toBackground(main);
		assertEquals(1, receive("Hi Alice").size());
		assertGlassSounds(main);
	}

	/** A friend whose message tone is Off gets a silent notification: its channel has no sound (Android 8 on). */
	@Test
	public void aFriendsToneSetToOffIsSilent() {
		MainActivity main = MessagingTest.signedInWithFriend();
		chooseFriendsTone(main, "Off");

		SecretaryTest.toBackground(main);
		assertEquals(1, receive("Hi Alice").size());
		assertNull(SecretaryTest.manager().getNotificationChannel(lastWithText().getChannelId()).getSound());
	}

	/** The premium paid by card, the friend's message tone is chosen by name in his notification settings. */
	private static void chooseFriendsTone(MainActivity main, String name) {
		VaultBrainTreePurchaseActivity card = PremiumPurchaseTest.cardScreen(main);
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().drain();
		AppStarter.settle();
		Activity friend = NotificationSettingsTest.friendsNotifications(main);
		Activity tones = PrivateNumberTest.tap(friend, friend.findViewById(R.id.notifications_friend_msgsound_relativelayout));
		ListView list = (ListView) tones.findViewById(R.id.notification_rington_listview);
		int tone = Arrays.asList(main.getResources().getStringArray(R.array.msg_rington_array)).indexOf(name);
		list.performItemClick(list.getAdapter().getView(tone, null, list), tone, tone);
		tones.findViewById(R.id.notification_rington_top_back_button).performClick();
		AppStarter.settle();
	}

	/**
	 * Once the premium is paid by card, a circle's own message tone (Glass, chosen in the circle's
	 * notification settings) is the sound of a member's circle message and of its channel.
	 */
	@Test
	public void aCirclesOwnToneSoundsOnItsMessageOncePremiumIsPaid() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		Activity details = CirclesTest.makeCircle(main, "Hikers", "Bob");
		long circleId = details.getIntent().getLongExtra("circleId", 0);
		VaultBrainTreePurchaseActivity card = PremiumPurchaseTest.cardScreen(main);
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().drain();
		AppStarter.settle();
		Activity circle = PrivateNumberTest.tap(details, details.findViewById(R.id.group_detail_notify_relativelayout));
		Activity tones = PrivateNumberTest.tap(circle, circle.findViewById(R.id.notifications_circle_msgsound_relativelayout));
		ListView list = (ListView) tones.findViewById(R.id.notification_rington_listview);
		int glass = Arrays.asList(main.getResources().getStringArray(R.array.msg_rington_array)).indexOf("Glass");
		list.performItemClick(list.getAdapter().getView(glass, null, list), glass, glass);
		tones.findViewById(R.id.notification_rington_top_back_button).performClick();
		AppStarter.settle();
		// the circle's screen opened again reads the tone back
		circle = AppStarter.follow(circle.getIntent());
		assertEquals("Glass", ((TextView) circle.findViewById(R.id.notifications_circle_msgsound_set_textview)).getText().toString());
		// its own message text, Custom, typed and kept by Back
		ChatScreenTest.tap(circle, circle.findViewById(R.id.notifications_circle_msgcontent_relativelayout));
		AppStarter.settle();
		Activity content = CloudBackupTest.cover(circle, PrivateNumberTest.next(circle));
		content.findViewById(R.id.notification_content_custom_relativelayout).performClick();
		((EditText) content.findViewById(R.id.notification_content_custom_edittext)).setText("Trail news");
		content.findViewById(R.id.notifications_content_back_btn).performClick();
		CloudBackupTest.back(content, circle);

		SecretaryTest.toBackground(main);
		DtMessage text = new DtMessage();
		text.enumMsgType = 1;
		text.pUTF8_Content = "Hi Hikers".getBytes();
		text.msgContentLen = text.pUTF8_Content.length;
		text.pUTF8_Meta = ("{\"type\":0,\"groupType\":3,\"groupId\":" + circleId + ",\"ownerId\":" + Jucore.myUserId + "}").getBytes();
		text.msgMetaLen = text.pUTF8_Meta.length;
		CoreServer.get().sendGroupMessageFrom(MessagingTest.friendId, circleId, text);
		CoreServer.get().drain();
		AppStarter.settle();
		assertGlassSounds(main);
		assertEquals("Trail news", String.valueOf(lastWithText().extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	/** The last notification with a text, and its channel, sound the tone list's Glass (the notifier's tone 3). */
	private static void assertGlassSounds(MainActivity main) {
		Notification n = lastWithText();
		Uri tone = Uri.parse("android.resource://" + main.getPackageName() + "/" + R.raw.cartoon_metal_hit);
		assertEquals(tone, n.sound);
		assertEquals(tone, SecretaryTest.manager().getNotificationChannel(n.getChannelId()).getSound());
	}

	/** The last notification with a text (the core service's own "running" one has none). */
	private static Notification lastWithText() {
		Notification n = null;
		for (Notification posted : shadowOf(SecretaryTest.manager()).getAllNotifications()) {
			if (posted.extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
				n = posted;
			}
		}
		return n;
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

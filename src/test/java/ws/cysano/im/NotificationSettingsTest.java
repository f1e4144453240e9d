package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.NotificationSettings;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.notification_set.FriendNotifyActivity;
import ws.cysano.im.ui.notification_set.NotificationsActivity;
import ws.cysano.im.ui.notification_set.NotifySwitchActivity;
import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/** The notification settings the More tab opens: quiet mode, kept across a restart; a friend's own, once paid. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void userTurnsQuietModeOnAndItStaysOnAfterARestart() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity settings = AccountSettingsTest.open(main, R.id.setting_notification_relativelayout);
		assertEquals(NotificationsActivity.class, settings.getClass());
		assertFalse(box(settings, R.id.notifications_manual_wurao_checkbox).isCheckedState());
		assertTrue(new NotificationSettings(main).needNotification("", 6));

		settings.findViewById(R.id.notifications_manual_wurao_checkbox).performClick();
		settings.findViewById(R.id.notifications_main_back_btn).performClick();
		assertTrue(settings.isFinishing());
		assertFalse("quiet mode holds messages back", new NotificationSettings(main).needNotification("", 6));

		// The app starts again: the screen shows what was kept.
		Activity again = AppStarter.follow(new Intent(main, NotificationsActivity.class));
		assertTrue(box(again, R.id.notifications_manual_wurao_checkbox).isCheckedState());
		assertFalse(box(again, R.id.notifications_timer_wurao_checkbox).isCheckedState());
	}

	@Test
	public void quietHoursFollowTheClockAndTheTwoModesExcludeEachOther() {
		NotificationSettings settings = new NotificationSettings(RuntimeEnvironment.getApplication());
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		String inAnHour = ((hour + 1) % 24) + ":00";
		String twoHoursOn = ((hour + 2) % 24) + ":00";

		settings.setWuraoNotification(1, true);
		settings.setWuraoTimeRange(hour + ":00", ((hour + 1) % 24) + ":59");
		assertFalse("now lies in the quiet hours", settings.needNotification("", 6));
		settings.setWuraoTimeRange(inAnHour, twoHoursOn);
		assertTrue("now lies outside them", settings.needNotification("", 6));
		// Hours across midnight that hold the current hour.
		settings.setWuraoTimeRange(hour + ":00", ((hour + 23) % 24) + ":00");
		assertFalse(settings.needNotification("", 6));

		// Manual quiet mode turns the timer off: once it is off again, messages come through.
		settings.setWuraoNotification(0, true);
		assertFalse(settings.needNotification("", 6));
		settings.setWuraoNotification(0, false);
		assertTrue(settings.needNotification("", 6));
		// And the timer turns manual quiet mode off.
		settings.setWuraoNotification(0, true);
		settings.setWuraoNotification(1, true);
		settings.setWuraoTimeRange(inAnHour, twoHoursOn);
		assertTrue(settings.needNotification("", 6));
	}

	/** A friend's own notifications (Notifications, personalize, the friend) open once the premium is paid by card. */
	@Test
	public void aFriendsOwnNotificationsOpenOncePremiumIsPaid() {
		FragmentActivity main = MessagingTest.signedInWithFriend();
		Activity friend = friendsNotifications(main);
		View message = friend.findViewById(R.id.notifications_friend_message_relativelayout);
		assertFalse("unpaid: the premium guide", PremiumPurchaseTest.opens(friend, message, NotifySwitchActivity.class));

		VaultBrainTreePurchaseActivity card = PremiumPurchaseTest.cardScreen(main);
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().drain();
		AppStarter.settle();
		friend = friendsNotifications(main);
		message = friend.findViewById(R.id.notifications_friend_message_relativelayout);
		assertTrue(PremiumPurchaseTest.opens(friend, message, NotifySwitchActivity.class));
	}

	/**
	 * Alice texts Bob and leaves the app; Bob reads the text and his app sends its read alert:
	 * Alice's phone announces "Bob read your message."
	 */
	@Test
	public void aFriendsReadAlertIsAnnouncedInTheBackground() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		((EditText) chat.findViewById(R.id.chat_message)).setText("Hello Bob");
		ChatScreenTest.tap(chat, chat.findViewById(R.id.chat_send));
		CoreServer.get().drain();
		AppStarter.settle();
		SecretaryTest.toBackground(chat);

		DtMessage read = new DtMessage();
		read.enumMsgType = 40;
		read.pUTF8_Content = new byte[0];
		read.pUTF8_Meta = ("{\"type\":0,\"groupType\":0,\"groupId\":" + Jucore.myUserId + ",\"ownerId\":"
				+ MessagingTest.friendId + "}").getBytes();
		read.msgMetaLen = read.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, read);
		CoreServer.get().drain();
		AppStarter.settle();
		List<String> texts = new ArrayList<>();
		for (Notification n : shadowOf(SecretaryTest.manager()).getAllNotifications()) {
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		assertTrue(texts.toString(), texts.contains(main.getString(R.string.Key_5016_received_push_switch, "Bob")));
	}

	/** More, Notifications, personalize, the friend's row: the friend's notification settings. */
	static Activity friendsNotifications(FragmentActivity main) {
		Activity settings = AccountSettingsTest.open(main, R.id.setting_notification_relativelayout);
		Activity personalize = PrivateNumberTest.tap(settings, settings.findViewById(R.id.notifications_personlize_relativelayout));
		ListView friends = (ListView) personalize.findViewById(R.id.notify_personalize_friend_listView);
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		AppStarter.settle();
		Activity friend = AppStarter.follow(PrivateNumberTest.next(personalize));
		assertEquals(FriendNotifyActivity.class, friend.getClass());
		return friend;
	}

	private static CMCheckBox box(Activity activity, int id) {
		return (CMCheckBox) activity.findViewById(id);
	}
}

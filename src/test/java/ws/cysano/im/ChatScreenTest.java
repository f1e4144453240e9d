package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/** A friend's chat screen: its title, and the clip button's attachment panel; a circle's chat's title. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

	@Before
	public void freshDevice() {
		MessagingTest.freshChatDevice();
	}

	@Test
	public void anOpenedChatIsTitledWithTheFriendsName() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_friend_name)).getText().toString());
	}

	@Test
	public void aCirclesChatIsTitledWithTheCirclesName() {
		MainActivity main = MessagingTest.signedInWithFriend();
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		Activity details = CirclesTest.makeCircle(main, "Hikers", "Bob");
		details.findViewById(R.id.group_detail_chat_button).performClick();
		ChatListViewActivity chat = Robolectric.buildActivity(ChatListViewActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		MessagingTest.core.onBind(chat.serviceIntent);
		AppStarter.settle();
		assertEquals("Hikers", ((TextView) chat.findViewById(R.id.chat_friend_name)).getText().toString());
	}

	@Test
	public void theClipButtonOpensAndClosesTheAttachmentPanel() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		assertFalse(chat.findViewById(R.id.chat_tab_image).isShown());

		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		assertTrue(chat.findViewById(R.id.chat_tab_image).isShown());
		assertTrue(chat.findViewById(R.id.chat_tab_video).isShown());

		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		assertFalse(chat.findViewById(R.id.chat_tab_image).isShown());
	}
}

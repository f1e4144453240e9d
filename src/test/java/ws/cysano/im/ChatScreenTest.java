package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/** A friend's chat screen: its title, and the clip button's attachment panel. */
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

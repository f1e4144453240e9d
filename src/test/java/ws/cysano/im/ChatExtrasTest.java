package ws.cysano.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.crypto.AesRsaCrypto;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatActivitySearchActivity;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/** A friend's chat: contact cards, locations, recalls, delivery, and the search of the chats. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		CMCoreService.binderClients.clear();
		AesRsaCrypto.friendKeyStore.clear();
	}

	@Test
	public void aSentTextStaysDelivered() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		((EditText) chat.findViewById(R.id.chat_message)).setText("Hello Bob");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		// Past the time the app waits for the server's receipt.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		chat.adapter.notifyDataSetChanged();
		AppStarter.settle();
		List<String> shown = AppStarter.visibleTexts(chat);
		assertTrue(shown.toString(), shown.contains(chat.getString(R.string.chat_unread)));
		assertFalse(shown.toString(), shown.contains(chat.getString(R.string.chat_sender_item_left_deliver_failed)));
	}

	@Test
	public void theChatsSearchFindsAFriendsWords() {
		MainActivity main = MessagingTest.signedInWithFriend();
		CoreServer.get().sendTextFrom(MessagingTest.friendId, Jucore.myUserId, "Meet at the harbour");
		CoreServer.get().drain();
		AppStarter.settle();
		ChatFragment chats = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				chats = (ChatFragment) f;
			}
		}
		chats.getView().findViewById(R.id.messages_search_relativelayout).performClick();
		Activity search = Robolectric.buildActivity(ChatActivitySearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.messages_search_edittext)).setText("harbour");
		AppStarter.settle();
		List<String> found = MessagingTest.texts(search.findViewById(R.id.chat_search_listview));
		assertTrue(found.toString(), found.contains("Bob"));
	}
}

package ws.cysano.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.crypto.KeyManager;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatChooseLockActivity;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.im.ui.group.GroupAddFriendToMixChatGroupActivity;
import ws.cysano.sentry.R;

/** Messages between the signed-in user and a friend, one to one and in a group. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

	/** The app's core service, running once startServices has run. */
	static CMCoreService core;

	@Before
	public void freshDevice() {
		freshChatDevice();
	}

	/** A new device (SignUpTest.freshStart) whose chat singletons start empty too. */
	static void freshChatDevice() {
		SignUpTest.freshStart();
		// The core service's bound screens and the key store are singletons too: they start empty.
		CMCoreService.binderClients.clear();
		AesRsaCrypto.friendKeyStore.clear();
	}

	/**
	 * Runs the services the app asked to start, as Android would (Robolectric only records the request),
	 * and hands their binders to the screens that bind them (Robolectric binds a null one unless told).
	 */
	static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, ServiceController<?>> running = new HashMap<>();
		Intent start;
		while ((start = shadowOf(app).getNextStartedService()) != null) {
			String name = start.getComponent().getClassName();
			if (running.containsKey(name)) {
				running.get(name).withIntent(start).startCommand(0, running.size() + 1);
				continue;
			}
			try {
				Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
				running.put(name, Robolectric.buildService(type, start).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		core = (CMCoreService) running.get(CMCoreService.class.getName()).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CMCoreService.class),
				core.listenerBinder);
		AppStarter.settle();
	}

	/** Another user invites the signed-in user, who accepts on the invite screen; the friend's id. */
	static long befriend(String name) {
		CoreServer server = CoreServer.get();
		long friend = server.addUser(name, null, null);
		long me = Jucore.myUserId;
		DtMessage invite = new DtMessage();
		invite.enumMsgType = 10;
		invite.msgSubType = 65;
		KeyManager keys = new KeyManager();
		keys.generateKeyPair(1024, RuntimeEnvironment.getApplication());
		invite.pUTF8_Meta = ("{\"userId\":" + friend + ",\"publicUserId\":" + server.user(friend).publicUserId
				+ ",\"fullName\":\"" + name + "\",\"value\":\"" + keys.getMyPublicKeyString() + "\"}").getBytes();
		invite.msgMetaLen = invite.pUTF8_Meta.length;
		server.sendMessageFrom(friend, me, invite);
		server.drain();
		AppStarter.settle();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		open.putExtra("kID", server.user(friend).publicUserId);
		open.putExtra("userID", friend);
		open.putExtra("name", name);
		open.putExtra("from", "inviteFriend");
		Activity invitation = Robolectric.buildActivity(SearchResultActivity.class, open).setup().get();
		invitation.findViewById(R.id.new_friend_search_accept_button).performClick();
		AppStarter.settle();
		assertTrue(server.user(me).friends.contains(friend));
		// The new friend's device asks for the chat key, handing over its public key.
		DtMessage keyRequest = new DtMessage();
		keyRequest.enumMsgType = 12;
		keyRequest.msgSubType = 35;
		keyRequest.pUTF8_Meta = ("[\"3_0_2\"," + friend + ",0,\"" + keys.getMyPublicKeyString() + "\"]").getBytes();
		keyRequest.msgMetaLen = keyRequest.pUTF8_Meta.length;
		server.sendMessageFrom(friend, me, keyRequest);
		server.drain();
		AppStarter.settle();
		return friend;
	}

	/** Opens the chat with a friend (or group) as the friends list does; the core service learns of its binding. */
	static ChatListViewActivity openChat(Activity from, long id) {
		app.util.PhoneCallUtil.openGroupChat(from, id);
		// the window takes focus once shown, as on a device (Robolectric leaves that to the test)
		ChatListViewActivity chat = Robolectric.buildActivity(ChatListViewActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		core.onBind(chat.serviceIntent);
		AppStarter.settle();
		return chat;
	}

	@Test
	public void sendTextToFriend() {
		MainActivity main = signedInWithFriend();
		ChatListViewActivity chat = openChat(main, friendId);
		EditText input = (EditText) chat.findViewById(R.id.chat_message);
		input.setText("Hello Bob");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();

		DtMessage sent = lastTextSent();
		assertEquals("Hello Bob", new String(sent.pUTF8_Content));
		assertEquals("", input.getText().toString());
		assertTrue(AppStarter.visibleTexts(chat).contains("Hello Bob"));
	}

	@Test
	public void receiveTextFromFriendShowsInChatAndChatList() {
		MainActivity main = signedInWithFriend();
		ChatListViewActivity chat = openChat(main, friendId);
		CoreServer.get().sendTextFrom(friendId, Jucore.myUserId, "Hi Alice");
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(chat).contains("Hi Alice"));

		// Back on the main screen (paused and resumed behind the chat), the chats tab lists the
		// conversation under the friend's name.
		chat.finish();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		AppStarter.settle();
		ChatFragment chats = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				chats = (ChatFragment) f;
			}
		}
		List<String> row = texts(chats.listView);
		assertTrue(row.toString(), row.containsAll(Arrays.asList("Bob", "Hi Alice")));
	}

	/** A text deleted once read (lock level 2), then a recalled one: the Chats tab shows the chat's notice, not the text. */
	@Test
	public void theChatsTabDropsATextDeletedOnReadingOrRecalled() {
		MainActivity main = signedInWithFriend();
		ChatListViewActivity chat = openChat(main, friendId);
		textFromBob("Burn: gate code 4417", 2);
		// Read on screen, it is deleted once its time is up.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
		CoreServer.get().drain();
		AppStarter.settle();
		List<String> shown = AppStarter.visibleTexts(chat);
		assertTrue(shown.toString(), shown.contains(chat.getString(R.string.Key_6111_message_deleted)));
		assertFalse(shown.toString(), shown.contains("Burn: gate code 4417"));
		List<String> row = chatsTabAfter(chat, main);
		assertFalse(row.toString(), row.contains("Burn: gate code 4417"));
		assertTrue(row.toString(), row.contains(main.getString(R.string.Key_6111_message_deleted)));

		// A text Bob recalls leaves the Chats tab too.
		long wrong = textFromBob("Wrong chat", 0);
		DtMessage recall = new DtMessage();
		recall.enumMsgType = 21;
		recall.msgSubType = 2;
		recall.pUTF8_Meta = ("{\"ids\":[" + wrong + "],\"chat\":" + Jucore.myUserId + "}").getBytes();
		recall.msgMetaLen = recall.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(friendId, Jucore.myUserId, recall);
		CoreServer.get().drain();
		AppStarter.settle();
		row = chatsTabAfter(null, main);
		assertFalse(row.toString(), row.contains("Wrong chat"));
		assertTrue(row.toString(), row.contains(main.getString(R.string.Key_6316_message_recalled)));
	}

	/**
	 * Texts two friends send while the phone is not connected (the app connects once the password is
	 * given) show after the sign-in: in Bob's chat after the earlier text, as a new Chats row for
	 * Carol; each once, also after another start.
	 */
	@Test
	public void textsSentWhileNotConnectedShowAfterTheSignIn() {
		MainActivity main = signedInWithFriend();
		textFromBob("Earlier from Bob", 0);
		long carol = befriend("Carol");
		long me = Jucore.myUserId;
		for (int start = 0; start < 2; start++) {
			Activity signIn = SignInTest.restart();
			startServices();
			if (start == 0) {
				CoreServer.get().sendTextFrom(friendId, me, "While away from Bob");
				CoreServer.get().sendTextFrom(carol, me, "While away from Carol");
			}
			((EditText) signIn.findViewById(R.id.sign_in_password_edit)).setText("secret123");
			ChatScreenTest.tap(signIn, signIn.findViewById(R.id.sign_in_button));
			AppStarter.settle();
			main = (MainActivity) AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
			CoreServer.get().drain();
			AppStarter.settle();
			ChatListViewActivity chat = openChat(main, friendId);
			List<String> shown = AppStarter.visibleTexts(chat);
			assertEquals(shown.toString(), 1, Collections.frequency(shown, "While away from Bob"));
			assertTrue(shown.toString(), shown.indexOf("Earlier from Bob") < shown.indexOf("While away from Bob"));
			List<String> rows = chatsTabAfter(chat, main);
			assertEquals(rows.toString(), 1, Collections.frequency(rows, "Carol"));
			assertEquals(rows.toString(), 1, Collections.frequency(rows, "While away from Carol"));
		}
	}

	/** Bob's text with this lock level, as his app sends it; its core id. */
	static long textFromBob(String text, int lockLevel) {
		DtMessage in = new DtMessage();
		in.enumMsgType = 1;
		in.msgSubType = lockLevel;
		in.pUTF8_Content = text.getBytes();
		in.msgContentLen = in.pUTF8_Content.length;
		in.pUTF8_Meta = ("{\"type\":0,\"groupType\":0,\"groupId\":" + Jucore.myUserId + ",\"ownerId\":" + friendId
				+ ",\"lockLevel\":" + lockLevel + ",\"lockTime\":\"0\"}").getBytes();
		in.msgMetaLen = in.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(friendId, Jucore.myUserId, in);
		CoreServer.get().drain();
		AppStarter.settle();
		return in.msgId;
	}

	/** The Chats tab's texts once the chat (if any) is left and the main screen is back. */
	static List<String> chatsTabAfter(Activity chat, MainActivity main) {
		if (chat != null) {
			chat.finish();
		}
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		AppStarter.settle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				return texts(((ChatFragment) f).listView);
			}
		}
		return new ArrayList<String>();
	}

	@Test
	public void sendWithoutNetworkIsRefusedAndKeepsTheText() {
		MainActivity main = signedInWithFriend();
		ChatListViewActivity chat = openChat(main, friendId);
		int before = CoreServer.get().sentMessages.size();
		ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		EditText input = (EditText) chat.findViewById(R.id.chat_message);
		input.setText("Hello Bob");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();

		assertEquals(chat.getString(R.string.net_error2),
				((CustomDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
		for (DtMessage m : CoreServer.get().sentMessages.subList(before, CoreServer.get().sentMessages.size())) {
			assertFalse("no text went out", m.enumMsgType == 1);
		}
		assertEquals("Hello Bob", input.getText().toString());
	}

	@Test
	public void theChosenLockGoesWithTheNextMessage() {
		MainActivity main = signedInWithFriend();
		ChatListViewActivity chat = openChat(main, friendId);
		// Copy-protected, locking after an hour; then deleted once read.
		String copyProtected = lockAndSend(chat, R.id.pop_lock_copy_relativelayout, R.id.pop_lock_time_1hours);
		assertTrue(copyProtected, copyProtected.contains("\"lockLevel\":1,\"lockTime\":\"60\""));
		String deleted = lockAndSend(chat, R.id.pop_lock_destory_relativelayout);
		assertTrue(deleted, deleted.contains("\"lockLevel\":2,"));
	}

	/** Taps the lock button, the choices on the lock screen, then sends a text; the meta it went out with. */
	static String lockAndSend(ChatListViewActivity chat, int... choices) {
		chat.findViewById(R.id.chat_lock).performClick();
		Intent ask = shadowOf(chat).getNextStartedActivity();
		Activity lock = Robolectric.buildActivity(ChatChooseLockActivity.class, ask).setup().get();
		for (int choice : choices) {
			lock.findViewById(choice).performClick();
		}
		assertTrue(lock.isFinishing());
		shadowOf(chat).receiveResult(ask, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
		((EditText) chat.findViewById(R.id.chat_message)).setText("Hello Bob");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		return new String(lastTextSent().pUTF8_Meta);
	}

	@Test
	public void chatKeyAndTextDecryptOnlyWithTheRightKeys() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AesRsaCrypto crypto = new AesRsaCrypto();
		assertTrue(AesRsaCrypto.friendKeyStore.generateKeyPair(1024, app));
		KeyManager stranger = new KeyManager();
		assertTrue(stranger.generateKeyPair(1024, app));

		// A friend sends the chat key under my public key: only my private key opens it.
		byte[] chatKey = new byte[16];
		new SecureRandom().nextBytes(chatKey);
		assertArrayEquals(chatKey, crypto.rsaDecryptWithMyPrivateKey(crypto.rsaEncryptWithPublicKey(crypto.getPublicKey(), chatKey)));
		assertFalse(Arrays.equals(chatKey, crypto.rsaDecryptWithMyPrivateKey(crypto.rsaEncryptWithPublicKey(stranger.publicKey, chatKey))));

		// Text under the chat key reads back with it, and not with another key.
		byte[] text = "Hello Bob".getBytes("UTF-8");
		byte[] sealed = crypto.aesEncryptWithKey(text, chatKey);
		assertFalse(Arrays.equals(text, sealed));
		assertArrayEquals(text, crypto.aesDecryptWithKey(sealed, chatKey));
		byte[] otherKey = chatKey.clone();
		otherKey[0] ^= 1;
		assertFalse(Arrays.equals(text, crypto.aesDecryptWithKey(sealed, otherKey)));
	}

	@Test
	public void groupChatFromAFriendsChatCarriesMessagesBothWays() {
		MainActivity main = signedInWithFriend();
		long carol = befriend("Carol");
		ChatListViewActivity chat = openChat(main, friendId);
		// The chat's menu: a group chat with this friend; Carol is picked too, then Done.
		chat.findViewById(R.id.chat_slide_menu_group_chat_relativelayout).performClick();
		Activity picker = Robolectric.buildActivity(GroupAddFriendToMixChatGroupActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) picker.findViewById(R.id.group_add_friend_to_mix_chat_group_listView);
		for (int i = 0; i < friends.getChildCount(); i++) {
			if (texts(friends.getChildAt(i)).contains("Carol")) {
				friends.getChildAt(i).performClick();
			}
		}
		picker.findViewById(R.id.group_add_friend_to_mix_chat_group_done_btn).performClick();
		CoreServer.get().drain();
		AppStarter.settle();

		Intent open = shadowOf(picker).getNextStartedActivity();
		long groupId = Long.parseLong(open.getStringExtra("groupId"));
		ChatListViewActivity group = Robolectric.buildActivity(ChatListViewActivity.class, open).setup()
				.windowFocusChanged(true).get();
		core.onBind(group.serviceIntent);
		((EditText) group.findViewById(R.id.chat_message)).setText("Hello all");
		group.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		DtMessage sent = lastTextSent();
		assertEquals("Hello all", new String(sent.pUTF8_Content));
		assertTrue(new String(sent.pUTF8_Meta).contains("\"groupId\":" + groupId));

		// Carol, a member only if she was picked, answers in the group as her app sends it.
		DtMessage answer = new DtMessage();
		answer.enumMsgType = 1;
		answer.pUTF8_Content = "Hi from Carol".getBytes();
		answer.msgContentLen = answer.pUTF8_Content.length;
		answer.pUTF8_Meta = ("{\"type\":0,\"groupType\":2,\"groupId\":" + groupId + ",\"ownerId\":" + Jucore.myUserId
				+ "}").getBytes();
		answer.msgMetaLen = answer.pUTF8_Meta.length;
		CoreServer.get().sendGroupMessageFrom(carol, groupId, answer);
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(group).containsAll(Arrays.asList("Hello all", "Hi from Carol")));
	}

	/** Signs Alice up and makes Bob her friend; friendId is Bob's user id. */
	static MainActivity signedInWithFriend() {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		startServices();
		friendId = befriend("Bob");
		return main;
	}

	static long friendId;

	/** The last text message (type 1) the device sent; receipts and key messages may follow it. */
	static DtMessage lastTextSent() {
		List<DtMessage> sent = CoreServer.get().sentMessages;
		synchronized (sent) {
			for (int i = sent.size() - 1; i >= 0; i--) {
				if (sent.get(i).enumMsgType == 1) {
					return sent.get(i);
				}
			}
		}
		throw new AssertionError("no text was sent");
	}

	/** The texts under the view (a list's rows included). */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}

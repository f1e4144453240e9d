package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.sentry.R;

/** Messages between the signed-in user and a friend, one to one and in a group. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

	/** The app's core service, running once startServices has run. */
	static CMCoreService core;

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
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
		long me = ws.cysano.im.JucoreAdp.Jucore.myUserId;
		ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage invite = new ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage();
		invite.enumMsgType = 10;
		invite.msgSubType = 65;
		invite.pUTF8_Meta = ("{\"userId\":" + friend + ",\"publicUserId\":" + server.user(friend).publicUserId
				+ ",\"fullName\":\"" + name + "\"}").getBytes();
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
		return friend;
	}

	/** Opens the chat with a friend (or group) as the friends list does; the core service learns of its binding. */
	static ChatListViewActivity openChat(Activity from, long id) {
		app.util.PhoneCallUtil.openGroupChat(from, id);
		ChatListViewActivity chat = Robolectric.buildActivity(ChatListViewActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		core.onBind(chat.serviceIntent);
		AppStarter.settle();
		return chat;
	}

	@Test
	public void sendMessage() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		org.robolectric.shadows.ShadowLog.stream = System.out;
		startServices();
		long bob = befriend("Bob");
		ChatListViewActivity chat = openChat(main, bob);
		System.out.println("=== chat " + AppStarter.visibleTexts(chat));
		((EditText) chat.findViewById(R.id.chat_message)).setText("Hello Bob");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		System.out.println("=== after " + AppStarter.visibleTexts(chat));
		for (ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage m : CoreServer.get().sentMessages) {
			System.out.println("=== sent " + m.enumMsgType + "/" + m.msgSubType + " c=" + (m.pUTF8_Content == null ? null : new String(m.pUTF8_Content)) + " m=" + (m.pUTF8_Meta == null ? null : new String(m.pUTF8_Meta)));
		}
		CoreServer.get().sendTextFrom(bob, ws.cysano.im.JucoreAdp.Jucore.myUserId, "Hi Alice");
		CoreServer.get().drain();
		AppStarter.settle();
		System.out.println("=== after2 " + AppStarter.visibleTexts(chat));
		chat.finish();
		AppStarter.settle();
		System.out.println("=== main " + AppStarter.visibleTexts(main));
	}
}

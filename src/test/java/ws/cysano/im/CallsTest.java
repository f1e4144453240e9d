package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

import app.core.AppState;
import app.core.call.CallRecord;
import app.core.call.SortableEntry;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.call.CallActivity;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.call.CallMsgManage;
import ws.cysano.im.ui.call.ReceiveCallActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.friends.FriendVoipLogActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.sentry.R;

/** VoIP calls between friends, through the core stand-in's call sessions (a device with no audio). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsTest.RawResourceFd.class)
public class CallsTest {

	/** Robolectric's close of a raw resource's descriptor moves a java.io field that Java 17 keeps closed. */
	@Implements(AssetFileDescriptor.class)
	public static class RawResourceFd {
		@Implementation
		protected void close() {
		}
	}

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		// Robolectric's MediaPlayer reads a raw resource's file descriptor by reflection, which Java 17
		// refuses: the ring and ringback tones are named by their offset instead, and play silently
		// (and their descriptors are left open, see RawResourceFd).
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw:" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** The user calls a friend from the friend's page; the friend answers; the user hangs up; the friend's call log lists it. */
	@Test
	public void callingAFriend() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		AppStarter.startServices();
		Friend fred = befriend("Fred Friend");
		CallActivity call = dial(main, fred);
		// a call out: neither the dial pad nor an incoming call's Decline and Answer
		assertFalse(call.findViewById(R.id.call_dial_relativelayout).isShown());
		assertFalse(call.findViewById(R.id.call_receivephone_relativelayout).isShown());
		friendSignals(fred, "CallInvite_Type_Confirm");
		String talked = talk(call);
		tap(call, R.id.control_panel_end_btn);
		answers();
		assertEquals(Arrays.asList("CallInvite_Type_Endcall"), signalsSent());
		assertTrue(call.isFinishing());
		CallRecord logged = history(main).get(0);
		assertEquals(fred.kID, logged.friendId);
		assertEquals(2, logged.callType);
		assertEquals("00:" + talked, logged.status);

		// Calls, the friend's row: the friend's call log lists the call.
		ListView rows = callTab(main).getView().findViewById(R.id.call_history_manager_listView);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		FriendVoipLogActivity log = (FriendVoipLogActivity) AppStarter.follow(shadowOf(main).getNextStartedActivity());
		assertEquals(1, log.items.size());
		assertTrue(AppStarter.visibleTexts(log).contains("00:" + talked));
	}

	/** With the phone turned sideways, the call screen's message button opens the friend's chat, which tells of the call. */
	@Test
	public void messageDuringACallInLandscape() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		MessagingTest.startServices();
		Friend fred = befriend("Fred Friend");
		CallActivity call = dial(main, fred);
		RuntimeEnvironment.setQualifiers("+land");
		tap(call, R.id.call_message_imageview);
		Intent next = shadowOf(call).getNextStartedActivity();
		ChatListViewActivity chat = Robolectric.buildActivity(ChatListViewActivity.class, next).setup()
				.windowFocusChanged(true).get();
		MessagingTest.core.onBind(chat.serviceIntent);
		AppStarter.settle();
		assertFalse(chat.isFinishing());
		assertEquals(chat.getString(R.string.chat_phone_status),
				((TextView) chat.findViewById(R.id.chat_friend_landscape_status)).getText().toString());
	}

	/** The friend declines the user's call: the call screen says so and the call stays unanswered. */
	@Test
	public void friendDeclinesTheCall() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		AppStarter.startServices();
		Friend fred = befriend("Fred Friend");
		CallActivity call = dial(main, fred);
		friendSignals(fred, "CallInvite_Type_Refuse");
		answers();
		assertTrue(AppStarter.visibleTexts(call).contains(call.getString(R.string.busy)));
		tap(call, R.id.control_panel_end_btn);
		assertTrue(call.isFinishing());
		assertEquals("Unanswered", history(main).get(0).status);
	}

	/** From the friend's page the user taps Call; returns the call screen once its invite went out. */
	static CallActivity dial(MainActivity main, Friend friend) throws Exception {
		Intent page = new Intent(main, FriendDetailsActivity.class).putExtra("friendUserId", friend.userId);
		Activity details = Robolectric.buildActivity(FriendDetailsActivity.class, page).setup().get();
		tap(details, R.id.friends_child_item_call_framelayout);
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
		CoreServer.get().sentMessages.clear();
		CallActivity call = Robolectric.buildActivity(CallActivity.class, next).setup().get();
		// the call screen opens the call's session two seconds after it shows
		waitFor(() -> CoreServer.get().sentMessages.size() >= 2);
		assertEquals(Arrays.asList("CallInvite_Type_Invite", "CallInvite_Type_AESKEY"), signalsSent());
		return call;
	}

	/** A friend calls: the incoming-call screen rings, the user answers, talks and hangs up. */
	@Test
	public void friendCallsAndIsAnswered() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		AppStarter.startServices();
		Friend fred = befriend("Fred Friend");
		ReceiveCallActivity ringing = ring(fred);
		assertTrue(AppStarter.visibleTexts(ringing).contains("Fred Friend"));
		// ringing: Decline and Answer, no End call; answered: End call
		assertTrue(ringing.findViewById(R.id.boottom_decline_relativelayout).isShown());
		assertFalse(ringing.findViewById(R.id.control_panel_end_btn).isShown());
		tap(ringing, R.id.boottom_answer_relativelayout);
		assertTrue(ringing.findViewById(R.id.control_panel_end_btn).isShown());
		assertFalse(ringing.findViewById(R.id.boottom_answer_relativelayout).isShown());
		String talked = talk(ringing);
		assertEquals("CallInvite_Type_Confirm", signalsSent().get(0)); // then round trips check the line
		tap(ringing, R.id.control_panel_end_btn);
		answers();
		assertTrue(signalsSent().contains("CallInvite_Type_Endcall"));
		assertTrue(ringing.isFinishing());
		CallRecord logged = history(main).get(0);
		assertEquals(fred.kID, logged.friendId);
		assertEquals(0, logged.direction);
		assertEquals("00:" + talked, logged.status);
	}

	/**
	 * A declined call is refused to the caller and listed as missed; a second caller while a call
	 * rings is told at once that the user is on another call, and no second screen opens.
	 */
	@Test
	public void declinedAndBusyCalls() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		AppStarter.startServices();
		Friend fred = befriend("Fred Friend");
		Friend bob = befriend("Bob Friend");
		ReceiveCallActivity ringing = ring(fred);
		CoreServer.get().callFrom(bob.userId);
		answers();
		assertEquals(Arrays.asList("CallInvite_Type_AutoRefuse"), signalsSent());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		tap(ringing, R.id.boottom_decline_relativelayout);
		answers();
		assertEquals(Arrays.asList("CallInvite_Type_Refuse"), signalsSent());
		assertTrue(ringing.isFinishing());
		CallHistoryManagerFragment tab = callTab(main);
		assertEquals(1, tab.missedRecords.size());
		CallRecord missed = (CallRecord) tab.missedRecords.get(0).payload;
		assertEquals(fred.kID, missed.friendId);
		assertEquals("missed", missed.status);
	}

	/** Taps a button; a person's taps come over a second apart (the app drops faster repeats). */
	static void tap(Activity screen, int button) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.findViewById(button).performClick();
	}

	/** Waits (up to 8 s) while the core's and the call screen's timers run. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			answers();
		}
	}

	/** Talks until the call screen's clock shows some seconds; returns what it shows. */
	static String talk(Activity call) throws InterruptedException {
		Pattern talking = Pattern.compile("00:0[1-9]");
		waitFor(() -> AppStarter.visibleTexts(call).stream().anyMatch(t -> talking.matcher(t).matches()));
		for (String text : AppStarter.visibleTexts(call)) {
			if (talking.matcher(text).matches()) {
				return text;
			}
		}
		throw new AssertionError("no call clock in " + AppStarter.visibleTexts(call));
	}

	/** The friend calls; returns the incoming-call screen the app opens. */
	static ReceiveCallActivity ring(Friend friend) {
		CoreServer.get().callFrom(friend.userId);
		answers();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReceiveCallActivity.class.getName(), next.getComponent().getClassName());
		ReceiveCallActivity screen = Robolectric.buildActivity(ReceiveCallActivity.class, next).setup().get();
		CoreServer.get().sentMessages.clear();
		return screen;
	}

	/** The friend's app sends a call signal for the call under way (a call message, as CallMsgManage sends one). */
	static void friendSignals(Friend friend, String signal) {
		long session = CallMsgManage.call_sessionID;
		DtMessage message = new DtMessage();
		message.enumMsgType = 6;
		message.pUTF8_Content = ("{\"t\":\"" + signal + "\",\"s\":" + session + ",\"st\":7,\"n\":9}").getBytes();
		message.pUTF8_Meta = ("{\"1\":" + session + ",\"2\":[\"2_0\"]}").getBytes();
		CoreServer.get().sendMessageFrom(friend.userId, Jucore.myUserId, message);
	}

	/** The call signals the app sent since the last look (call messages, type 6). */
	static List<String> signalsSent() throws Exception {
		List<String> signals = new ArrayList<>();
		for (DtMessage m : CoreServer.get().sentMessages) {
			if (m.enumMsgType == 6) {
				signals.add(new JSONObject(new String(m.pUTF8_Content)).getString("t"));
			}
		}
		CoreServer.get().sentMessages.clear();
		return signals;
	}

	static CallHistoryManagerFragment callTab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CallHistoryManagerFragment) {
				return (CallHistoryManagerFragment) f;
			}
		}
		throw new AssertionError("no call tab");
	}

	/** The calls the call tab lists, newest first (the tab reloads when a call is logged). */
	static List<CallRecord> history(MainActivity main) {
		answers();
		List<CallRecord> records = new ArrayList<>();
		for (SortableEntry entry : callTab(main).allRecords) {
			if (entry.payload instanceof CallRecord) {
				records.add((CallRecord) entry.payload);
			}
		}
		return records;
	}

	/** Lets the core's thread answer and the main thread take the answers, with no time passing. */
	static void answers() {
		for (int i = 0; i < 3; i++) {
			CoreServer.get().drain();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Another user, with a key pair of their own, invites the signed-in user, who accepts on the
	 * invite screen; returns the friend as the app keeps it.
	 */
	static Friend befriend(String name) {
		CoreServer server = CoreServer.get();
		long friend = server.addUser(name, null, null);
		String key = server.user(friend).publicKey = newPublicKey();
		long me = Jucore.myUserId;
		DtMessage invite = new DtMessage();
		invite.enumMsgType = 10;
		invite.msgSubType = 65;
		invite.pUTF8_Meta = ("{\"userId\":" + friend + ",\"publicUserId\":" + server.user(friend).publicUserId
				+ ",\"fullName\":\"" + name + "\",\"value\":\"" + key + "\"}").getBytes();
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
		tap(invitation, R.id.new_friend_search_accept_button);
		// The friend's app asks for a chat key, sending its public key (key message 12/35).
		DtMessage keyRequest = new DtMessage();
		keyRequest.enumMsgType = 12;
		keyRequest.msgSubType = 35;
		keyRequest.pUTF8_Meta = ("[\"3_0_2\"," + friend + "," + friend + ",\"" + key + "\"]").getBytes();
		keyRequest.msgMetaLen = keyRequest.pUTF8_Meta.length;
		server.sendMessageFrom(friend, me, keyRequest);
		server.drain();
		AppStarter.settle();
		return AppState.getInstance().getFriends().getFriendByUserId(friend);
	}

	/** A new RSA public key in the form the app sends its own (PKCS#1, Base64). */
	static String newPublicKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			byte[] x509 = generator.generateKeyPair().getPublic().getEncoded();
			byte[] pkcs1 = SubjectPublicKeyInfo.getInstance(x509).parsePublicKey().getEncoded();
			return android.util.Base64.encodeToString(pkcs1, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

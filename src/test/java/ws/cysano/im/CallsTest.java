package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.security.KeyPairGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

import app.core.AppState;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.sentry.R;

/** VoIP calls between friends, through the core stand-in's call sessions (a device with no audio). */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void explore() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		MainActivity main = (MainActivity) SignUpTest.signUp("Me Caller", "secret123");
		startServices();
		Friend fred = befriend("Fred Friend");
		System.out.println("=== FRIEND " + fred + " key " + new app.crypto.AesRsaCrypto().deleteFriendKey(fred.userId));
		ringOff(fred);
		CoreServer.get().callFrom(fred.userId);
		CoreServer.get().drain();
		AppStarter.settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("=== NEXT " + next);
		Activity ring = Robolectric.buildActivity(ws.cysano.im.ui.call.ReceiveCallActivity.class, next).setup().get();
		AppStarter.settle();
		System.out.println("=== RING " + AppStarter.visibleTexts(ring) + " fin " + ring.isFinishing());
		ring.findViewById(R.id.boottom_answer_relativelayout).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		System.out.println("=== ANSWERED " + AppStarter.visibleTexts(ring) + " fin " + ring.isFinishing());
		for (DtMessage m : CoreServer.get().sentMessages) {
			System.out.println("=== SENT " + m.enumMsgType + " " + (m.pUTF8_Content == null ? "" : new String(m.pUTF8_Content)));
		}
		ring.findViewById(R.id.control_panel_end_btn).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		System.out.println("=== ENDED " + AppStarter.visibleTexts(ring) + " fin " + ring.isFinishing());
		System.out.println("=== HISTORY " + app.core.call.CallRecord.class);
	}

	/**
	 * The user turns the friend's call ring off (the friend's notify setting), so no ringtone plays:
	 * Robolectric's MediaPlayer cannot take a raw resource's file descriptor on Java 17.
	 */
	static void ringOff(Friend friend) {
		new app.settings.NotificationSettings(RuntimeEnvironment.getApplication())
				.setMsgOn(String.valueOf(friend.kID), 3, 2);
	}

	/** Runs the services the app asked Android to start (Robolectric only records them). */
	static void startServices() {
		Intent start;
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Robolectric.buildService(Class.forName(start.getComponent().getClassName())
						.asSubclass(android.app.Service.class), start).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		AppStarter.settle();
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
		invitation.findViewById(R.id.new_friend_search_accept_button).performClick();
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
	private static String newPublicKey() {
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
